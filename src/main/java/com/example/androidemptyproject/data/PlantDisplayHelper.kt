/*
 * Turns stored plant status codes and care log types into the texts and colours the screens show.
 * Unknown status codes display as healthy; unknown care types get a generic care label.
 */
package com.example.androidemptyproject.data

import android.content.Context
import androidx.annotation.ColorRes
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PlantEntity

object PlantDisplayHelper {
    fun statusLabel(context: Context, status: String): String = context.getString(
        when (status) {
            PlantEntity.STATUS_DORMANT -> R.string.stat_dormant
            PlantEntity.STATUS_SICK -> R.string.stat_sick
            else -> R.string.stat_healthy
        }
    )

    @ColorRes
    fun statusDotColorRes(status: String): Int = when (status) {
        PlantEntity.STATUS_DORMANT -> R.color.ink_muted
        PlantEntity.STATUS_SICK -> android.R.color.holo_red_light
        else -> R.color.leaf
    }

    /** The title of a care log row, for example "浇水" for "water". */
    fun careTypeLabel(context: Context, type: String): String = context.getString(
        when (type) {
            "water" -> R.string.care_type_water
            "fertilize" -> R.string.care_type_fertilize
            "prune" -> R.string.care_type_prune
            "repot" -> R.string.care_type_repot
            "status" -> R.string.care_type_status
            else -> R.string.care_type_other
        }
    )

    /** The message flashed after a care action of this type was recorded. */
    fun careSuccessMessage(context: Context, type: String): String = context.getString(
        when (type) {
            "water" -> R.string.care_done_water
            "fertilize" -> R.string.care_done_fertilize
            "prune" -> R.string.care_done_prune
            "repot" -> R.string.care_done_repot
            "status" -> R.string.care_done_status
            else -> R.string.care_done_other
        }
    )
}

/*
 * Decides whether a plant needs water, from the schedule CareScheduleHelper computes.
 */
package com.example.androidemptyproject.util

import com.example.androidemptyproject.data.local.PlantEntity

object PlantWaterHelper {
    /** True on the due day and every day after it until the plant is cared for again. */
    fun isWaterDue(plant: PlantEntity, now: Long = System.currentTimeMillis()): Boolean =
        CareScheduleHelper.daysUntilWater(plant, now) <= 0
}

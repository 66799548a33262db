/*
 * Phenology keys a diary entry can carry (what stage the plant was observed in) and their labels.
 */
package com.example.androidemptyproject.data

import androidx.annotation.StringRes
import com.example.androidemptyproject.R

object DiaryPhenology {
    /** In the order a diary editor offers them. */
    val KEYS = listOf("sprout", "bud", "bloom", "fruit", "pest")

    @StringRes
    fun labelRes(key: String): Int = when (key) {
        "sprout" -> R.string.pheno_sprout
        "bud" -> R.string.pheno_bud
        "bloom" -> R.string.pheno_bloom
        "fruit" -> R.string.pheno_fruit
        "pest" -> R.string.pheno_pest
        else -> R.string.pheno_other
    }
}

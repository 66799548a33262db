/*
 * Looks up the title, subtitle and cover resource ids for each baodian module by its string code.
 * A separate title lookup falls back to the general baodian title for unknown codes.
 */
package com.example.androidemptyproject.ui.baodian

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.FlowerBaodianRepository

/** 宝典各模块的标题、副标题与封面资源。 */
object BaodianModuleAssets {

    /**
     * These keys must match the branches of defaultLabelRes, which repeats the same four titles
     * separately.
     */
    private val meta: Map<String, HubMeta> = mapOf(
        FlowerBaodianRepository.MODULE_WIKI to HubMeta(
            titleRes = R.string.baodian_mod_wiki_title,
            subRes = R.string.baodian_mod_wiki_sub,
            coverRes = R.drawable.img_mod_wiki,
        ),
        FlowerBaodianRepository.MODULE_CARE to HubMeta(
            titleRes = R.string.baodian_mod_care_title,
            subRes = R.string.baodian_mod_care_sub,
            coverRes = R.drawable.img_mod_care,
        ),
        FlowerBaodianRepository.MODULE_FLOWER_CAL to HubMeta(
            titleRes = R.string.baodian_mod_flower_title,
            subRes = R.string.baodian_mod_flower_sub,
            coverRes = R.drawable.img_mod_flower,
        ),
        FlowerBaodianRepository.MODULE_VEG_CAL to HubMeta(
            titleRes = R.string.baodian_mod_veg_title,
            subRes = R.string.baodian_mod_veg_sub,
            coverRes = R.drawable.img_mod_veg,
        ),
    )

    data class HubMeta(
        @StringRes val titleRes: Int,
        @StringRes val subRes: Int,
        @DrawableRes val coverRes: Int,
    )

    /**
     * Returns null for any code outside the four keys. For example, hub("wiki") gives the wiki
     * title, subtitle and cover, while defaultLabelRes of an unknown code gives
     * R.string.baodian_title.
     */
    fun hub(code: String): HubMeta? = meta[code]

    /** 未在 [meta] 中的 code 返回总标题 */
    @StringRes
    fun defaultLabelRes(code: String): Int = when (code) {
        FlowerBaodianRepository.MODULE_WIKI -> R.string.baodian_mod_wiki_title
        FlowerBaodianRepository.MODULE_CARE -> R.string.baodian_mod_care_title
        FlowerBaodianRepository.MODULE_FLOWER_CAL -> R.string.baodian_mod_flower_title
        FlowerBaodianRepository.MODULE_VEG_CAL -> R.string.baodian_mod_veg_title
        else -> R.string.baodian_title
    }
}

/*
 * Loads encyclopedia modules, categories, articles, single articles and planting calendars from a
 * remote API through safeApiCall. When a call fails or returns an empty list, it substitutes
 * bundled LocalBaodianFallback data. As a result, modules, categories and calendar always report
 * Success to callers. Article lookups fall back only when a category or article id is known, so
 * they can still return a Failure. The companion constants supply the module codes and default
 * region that callers pass back in.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.net.api.FlowerArticleDto
import com.example.androidemptyproject.net.api.FlowerArticleListData
import com.example.androidemptyproject.net.api.FlowerBaodianApi
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto
import com.example.androidemptyproject.net.api.createFlowerBaodianApi
import com.example.androidemptyproject.net.base.BaseRepository
import com.example.androidemptyproject.net.base.NetworkResult

class FlowerBaodianRepository : BaseRepository() {
    /**
     * Built lazily on first use, so constructing the repository sets up no API client.
     */
    private val api: FlowerBaodianApi by lazy { createFlowerBaodianApi() }

    suspend fun modules(): NetworkResult<List<FlowerModuleDto>> =
        when (val result = safeApiCall { api.getModules() }) {
            is NetworkResult.Success -> NetworkResult.Success(
                result.data.items.ifEmpty { LocalBaodianFallback.modules() },
            )
            is NetworkResult.Failure -> NetworkResult.Success(LocalBaodianFallback.modules())
        }

    suspend fun categories(moduleCode: String): NetworkResult<List<FlowerCategoryDto>> =
        when (val result = safeApiCall { api.getCategories(moduleCode) }) {
            is NetworkResult.Success -> NetworkResult.Success(
                result.data.items.ifEmpty { LocalBaodianFallback.categories(moduleCode) },
            )
            is NetworkResult.Failure -> NetworkResult.Success(LocalBaodianFallback.categories(moduleCode))
        }

    suspend fun articles(
        moduleCode: String? = null,
        categoryId: Int? = null,
        page: Int = 1,
        pageSize: Int = 20,
    ): NetworkResult<FlowerArticleListData> {
        // 本地兜底分类（id >= 9000）直接使用本地数据
        if (categoryId != null && categoryId >= 9000) {
            // For example, categoryId 9001 returns local articles without any request, and page
            // and pageSize are ignored.
            return NetworkResult.Success(LocalBaodianFallback.articlesForCategory(categoryId))
        }
        return when (
            val result = safeApiCall {
                api.getArticles(moduleCode, categoryId, page, pageSize)
            }
        ) {
            is NetworkResult.Success -> when {
                // A non-empty remote page is passed through unchanged.
                result.data.items.isNotEmpty() -> result
                // An empty page for a category is replaced by local articles; without a category,
                // the empty Success is returned as is.
                categoryId != null -> NetworkResult.Success(LocalBaodianFallback.articlesForCategory(categoryId))
                else -> result
            }
            is NetworkResult.Failure -> when {
                // A failed request with a category falls back to local data; without one, the
                // Failure reaches the caller.
                categoryId != null -> NetworkResult.Success(LocalBaodianFallback.articlesForCategory(categoryId))
                else -> result
            }
        }
    }

    suspend fun article(id: Int): NetworkResult<FlowerArticleDto> {
        if (id >= 9000) {
            // Ids of 9000 and above try local data first; if no local entry exists, the request
            // still goes to the server.
            LocalBaodianFallback.article(id)?.let { return NetworkResult.Success(it) }
        }
        return when (val result = safeApiCall { api.getArticle(id) }) {
            is NetworkResult.Success -> result
            is NetworkResult.Failure -> {
                // On failure, local data is checked for any id, and the original Failure is
                // returned only when nothing local matches.
                LocalBaodianFallback.article(id)?.let { NetworkResult.Success(it) }
                    ?: result
            }
        }
    }

    suspend fun calendar(
        moduleCode: String,
        month: Int? = null,
        regionName: String? = null,
    ): NetworkResult<List<FlowerCalendarRowDto>> =
        when (val result = safeApiCall { api.getCalendar(moduleCode, month, regionName) }) {
            is NetworkResult.Success -> NetworkResult.Success(
                result.data.items.ifEmpty {
                    // The fallback takes region before month, unlike the API call above.
                    LocalBaodianFallback.calendar(moduleCode, regionName, month)
                },
            )
            is NetworkResult.Failure -> NetworkResult.Success(
                LocalBaodianFallback.calendar(moduleCode, regionName, month),
            )
        }

    companion object {
        /**
         * Module codes used as the moduleCode argument of the query methods.
         */
        const val MODULE_FLOWER_CAL = "flower_calendar"
        const val MODULE_VEG_CAL = "veg_calendar"
        const val MODULE_CARE = "care"
        const val MODULE_WIKI = "wiki"
        val REGIONS = RegionClimate.orderedRegions
        const val DEFAULT_REGION = "华北"
    }
}

/*
 * Data shapes of the plant handbook API: modules, categories, articles (single and paged) and
 * planting-calendar rows, plus the items envelope that the list endpoints wrap their lists in.
 * Field order matches the positional constructors used by LocalBaodianFallback.
 */
package com.example.androidemptyproject.net.api

/** 列表接口的外层：{ "items": [...] } */
data class FlowerListData<T>(
    val items: List<T>,
)

/** 宝典模块（wiki / care / flower_calendar / veg_calendar）。 */
data class FlowerModuleDto(
    val code: String,
    val label: String,
    val name: String?,
    val sortOrder: Int,
)

/** 模块下的分类；养护模块中一个分类即一种植物。 */
data class FlowerCategoryDto(
    val id: Int,
    val moduleCode: String,
    val moduleName: String?,
    val name: String,
    val icon: String?,
    val imageUrl: String?,
    val parentTypeValue: String?,
    val sortOrder: Int,
)

/** 文章，content 为 HTML。 */
data class FlowerArticleDto(
    val id: Int,
    val moduleCode: String,
    val moduleName: String?,
    val categoryId: Int?,
    val categoryName: String?,
    val title: String,
    val summary: String?,
    val coverUrl: String?,
    val viewCount: Int,
    val likeCount: Int,
    val content: String?,
)

/** 文章分页结果。 */
data class FlowerArticleListData(
    val items: List<FlowerArticleDto>,
    val total: Int,
    val page: Int,
    val pageSize: Int,
)

/** 种植日历的一行：某模块、某地区、某月份的播种 / 定植 / 扦插 / 换盆 / 采收。 */
data class FlowerCalendarRowDto(
    val id: Int,
    val moduleCode: String,
    val regionName: String?,
    val month: Int,
    val sowing: String?,
    val planting: String?,
    val cutting: String?,
    val transplant: String?,
    val harvest: String?,
)

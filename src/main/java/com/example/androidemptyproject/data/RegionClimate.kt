/*
 * The seven growing regions of the planting calendars, in display order, with their provinces and
 * a one-line climate summary.
 */
package com.example.androidemptyproject.data

object RegionClimate {

    data class RegionInfo(
        val region: String,
        val emoji: String,
        /** "包含：A、B、C"; the part after the full-width colon lists the provinces. */
        val provinces: String,
        val climate: String
    )

    private val INFOS = listOf(
        RegionInfo("华北", "🏯", "包含：北京、天津、河北、山西、内蒙古中部", "温带季风气候，四季分明，春季干燥多风，冬季寒冷需入室越冬。"),
        RegionInfo("东北", "❄️", "包含：黑龙江、吉林、辽宁、内蒙古东部", "寒温带气候，无霜期短，露天种植集中在 5–9 月。"),
        RegionInfo("华东", "🌊", "包含：上海、江苏、浙江、安徽、福建、江西、山东", "亚热带季风气候，梅雨季长，注意防涝和通风。"),
        RegionInfo("华中", "🌾", "包含：河南、湖北、湖南", "冬冷夏热，夏季高温高湿，冬季偶有冰冻。"),
        RegionInfo("华南", "🌴", "包含：广东、广西、海南、香港、澳门", "热带、亚热带气候，全年少霜，夏季台风多雨。"),
        RegionInfo("西南", "⛰️", "包含：重庆、四川、贵州、云南、西藏", "地形复杂，盆地多阴湿，高原日照强、昼夜温差大。"),
        RegionInfo("西北", "🏜️", "包含：陕西、甘肃、青海、宁夏、新疆", "干旱少雨，日照充足，昼夜温差大，注意保湿防风。")
    )

    val orderedRegions: List<String> = INFOS.map { it.region }

    /** Null for a name that is not one of orderedRegions. */
    fun info(region: String): RegionInfo? = INFOS.firstOrNull { it.region == region }
}

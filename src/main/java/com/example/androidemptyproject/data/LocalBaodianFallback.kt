/*
 * Supplies built-in fallback garden content: a module list, care and wiki entries shown either as
 * categories or as single articles, and twelve-month planting calendars for flowers or vegetables.
 * Both entry lists pair an (id, name, tag) triple with an (emoji, summary, HTML body) triple.
 * categories and article read the same pairs, so an entry's id serves as both its category id and
 * its article id. Calendar rows are not stored; each call computes them from the month and a
 * region shift. The object holds only immutable lists, so its functions can be called in any
 * order.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.net.api.FlowerArticleDto
import com.example.androidemptyproject.net.api.FlowerArticleListData
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto

/**
 * 【本地兜底数据】
 * 模块：wiki=园艺入门，care=养护指南；日历 flower_calendar=种花，veg_calendar=种菜。
 */
object LocalBaodianFallback {

    /**
     * Ten care entries with ids 9101–9110. The first triple is (id, name, type tag) and the second
     * is (emoji, one-line summary, HTML body). These ids must stay distinct from the wiki ids,
     * because article searches this list first and returns the first match.
     */
    private val careEntries = listOf(
        Triple(
            9101,
            "玉兰",
            "woody",
        ) to Triple(
            "🌸",
            "春初先花后叶，喜深厚微酸疏松腐殖土与充足日照。",
            "<h3>玉兰养护要点</h3>" +
                "<p><b>光照与通风：</b>喜全光照，每天建议 5 小时以上直射光，夏季注意保持环境通风。</p>" +
                "<p><b>配土建议：</b>泥炭土 45% + 珍珠岩 20% + 松鳞 20% + 赤玉土 15%，保持 pH 5.5~6.5。</p>" +
                "<p><b>浇水法则：</b>肉质根忌积水，遵循见干见湿，花前控水促蕾、花后及时补肥。</p>",
        ),
        Triple(
            9102,
            "月季",
            "woody",
        ) to Triple(
            "🌹",
            "喜强光与大水大肥，花后轻剪盲枝可迅速复花。",
            "<h3>月季养护要点</h3>" +
                "<p><b>光照：</b>每天 6 小时以上光照最佳，南阳台或户外露台表现最优。</p>" +
                "<p><b>配土建议：</b>泥炭土 45% + 珍珠岩 20% + 松鳞 20% + 赤玉土 15%，兼顾保肥与透气。</p>" +
                "<p><b>修剪与控水：</b>花谢后剪至第一片五小叶上方，梅雨期减少叶面滞水以防黑斑。</p>",
        ),
        Triple(
            9103,
            "绣球花",
            "woody",
        ) to Triple(
            "💐",
            "半阴散射光最宜，需水量大但忌闷根积水。",
            "<h3>绣球花养护要点</h3>" +
                "<p><b>光照：</b>东西窗或客厅明亮散射光最理想，夏季正午需遮阴防焦边。</p>" +
                "<p><b>土壤酸碱：</b>酸性土（加硫酸铝）易开蓝花，中性偏碱呈粉紫色。</p>" +
                "<p><b>浇水：</b>叶片轻微垂头即说明缺水，及时浇透可迅速恢复。</p>",
        ),
        Triple(
            9104,
            "龟背竹",
            "foliage",
        ) to Triple(
            "🌿",
            "耐半阴观叶代表，喜高空气湿度与粗颗粒透气基质。",
            "<h3>龟背竹养护要点</h3>" +
                "<p><b>光照：</b>客厅散射光即可健壮生长，避免长期强光直晒。</p>" +
                "<p><b>配土：</b>泥炭土 35% + 松鳞 30% + 珍珠岩 20% + 赤玉土 15%，气生根更易舒展。</p>" +
                "<p><b>清洁：</b>每周用微湿软布擦拭叶片，保持气孔呼吸畅通。</p>",
        ),
        Triple(
            9105,
            "蝴蝶兰",
            "orchid",
        ) to Triple(
            "🦋",
            "气生肉质根系，切忌普通园土闷养，宜水苔或粗树皮。",
            "<h3>蝴蝶兰养护要点</h3>" +
                "<p><b>基质：</b>水苔搭配松鳞/树皮，切勿用细土压实。</p>" +
                "<p><b>浇水：</b>手捏水苔干爽偏轻时沿盆边缓慢补水，忌叶心积水。</p>" +
                "<p><b>温差：</b>秋季 15~22°C 昼夜温差可顺利诱导花梗抽出。</p>",
        ),
        Triple(
            9106,
            "多肉玉露",
            "succulent",
        ) to Triple(
            "🪴",
            "喜柔和散射光与高颗粒配土，适度闷养可令窗面透亮。",
            "<h3>玉露养护要点</h3>" +
                "<p><b>配土：</b>赤玉土/颗粒 60% + 泥炭土 25% + 珍珠岩 15%。</p>" +
                "<p><b>浇水：</b>春秋 7~10 天沿盆沿浇水一次，盛夏高温与严冬低温适当断水。</p>",
        ),
        Triple(
            9107,
            "郁金香",
            "bulb",
        ) to Triple(
            "🌷",
            "秋植球根花卉，需经历冬季低温春化方可整齐抽薹开花。",
            "<h3>郁金香养护要点</h3>" +
                "<p><b>上盆：</b>疏松沙质泥炭土，覆土深度约为种球高度 2 倍。</p>" +
                "<p><b>温度：</b>发芽前保持 5~10°C 低温生根，显蕾后移至充足光照处。</p>",
        ),
        Triple(
            9108,
            "波士顿蕨",
            "fern",
        ) to Triple(
            "🌱",
            "喜温润高湿环境，忌干燥热风与烈日直晒。",
            "<h3>波士顿蕨养护要点</h3>" +
                "<p><b>湿度：</b>环境湿度低于 45% 易干尖，可配合加湿器或鹅卵石托盘。</p>" +
                "<p><b>浇水：</b>保持盆土微润而不积涝，切忌完全干透后再猛浇。</p>",
        ),
        Triple(
            9109,
            "矮牵牛",
            "annual",
        ) to Triple(
            "🌺",
            "爆盆能力强，摘心打顶可让分枝翻倍。",
            "<h3>矮牵牛养护要点</h3>" +
                "<p><b>光照：</b>全日照环境下株型紧凑、花量密集。</p>" +
                "<p><b>水肥：</b>生长期每 7~10 天薄施磷钾肥一次，及时摘除残花。</p>",
        ),
        Triple(
            9110,
            "小番茄",
            "vegetable",
        ) to Triple(
            "🍅",
            "阳台果蔬明星，需深盆大肥及人工轻摇助授粉。",
            "<h3>阳台小番茄要点</h3>" +
                "<p><b>容器：</b>建议 2 加仑及以上深度容器，保证主根舒展。</p>" +
                "<p><b>授粉：</b>开花期上午轻抖花序可显著提高坐果率。</p>",
        ),
    )

    /**
     * Six wiki entries with ids 9201–9206, in the same pair layout as careEntries. Here the third
     * meta field is a topic label rather than a plant type tag.
     */
    private val wikiEntries = listOf(
        Triple(
            9201,
            "科学配土黄金比例",
            "配土基质",
        ) to Triple(
            "🧪",
            "掌握保水与透气的平衡：泥炭、珍珠岩、松鳞与赤玉土各司其职。",
            "<h3>科学配土的核心原则</h3>" +
                "<p>1. <b>泥炭土</b>提供保水保肥与微酸性基础；</p>" +
                "<p>2. <b>珍珠岩</b>轻质疏水、增加空隙；</p>" +
                "<p>3. <b>松鳞/树皮</b>模拟林下腐殖结构、防板结；</p>" +
                "<p>4. <b>赤玉土/硬颗粒</b>提供支撑力与干燥提示（干后变浅）。</p>",
        ),
        Triple(
            9202,
            "浇水干湿循环法则",
            "浇水技巧",
        ) to Triple(
            "💧",
            "九成家庭养花问题源于过频浇水导致闷根。",
            "<h3>如何判断真正需要浇水</h3>" +
                "<p>1. <b>掂盆重：</b>浇透后记住重量，变轻 60% 以上再浇；</p>" +
                "<p>2. <b>探土法：</b>竹签插进盆土 3~5 cm，拔出无湿泥即可补水；</p>" +
                "<p>3. <b>浇透标准：</b>缓慢浇至盆底排水孔流出清水为止。</p>",
        ),
        Triple(
            9203,
            "选盆与通风协同原理",
            "容器选择",
        ) to Triple(
            "🏺",
            "红陶盆透气快干、青山盆防盘根、陶瓷盆保湿但需强通风配合。",
            "<h3>按环境匹配花盆</h3>" +
                "<p>通风弱的室内客厅，优先选<b>青山盆</b>或<b>红陶盆</b>搭配高颗粒土；</p>" +
                "<p>通风极佳的户外露台，可使用<b>加仑盆</b>或<b>厚陶瓷盆</b>减少脱水。</p>",
        ),
        Triple(
            9204,
            "新株到家缓苗四步曲",
            "新手必读",
        ) to Triple(
            "🌿",
            "快递到家切勿立刻晒太阳、换大盆或猛施肥。",
            "<h3>缓苗 7 天实操</h3>" +
                "<p>1. 拆箱后检查根系与叶片，剪除黄叶烂根；</p>" +
                "<p>2. 放置在明亮通风散射光处静养 5~7 天；</p>" +
                "<p>3. 仅在基质偏干时给少量定根水；</p>" +
                "<p>4. 确认新芽稳健萌动后再恢复正常水肥。</p>",
        ),
        Triple(
            9205,
            "春秋季修剪与换盆窗口",
            "换盆修剪",
        ) to Triple(
            "✂️",
            "气温 15~25°C 是根系修复最快的黄金换盆期。",
            "<h3>换盆注意事项</h3>" +
                "<p>新盆直径比旧盆大 3~5 cm 即可，切忌“小苗住大豪宅”造成积水烂根。</p>",
        ),
        Triple(
            9206,
            "病虫害物理预防清单",
            "植保防护",
        ) to Triple(
            "🛡️",
            "保持空气流通与叶片清洁，胜过事后频繁喷药。",
            "<h3>常见虫害识别</h3>" +
                "<p>叶背细密蛛丝多为红蜘蛛，增加空气湿度并冲洗叶背；白色絮状物多为介壳虫，可用棉签蘸酒精点擦。</p>",
        ),
    )

    fun modules(): List<FlowerModuleDto> {
        // These are the fixed module codes with order values 1–4. categories and calendar test
        // only for "wiki" and "veg_calendar" by code, and every other code falls to their default
        // branch.
        return listOf(
            FlowerModuleDto(FlowerBaodianRepository.MODULE_WIKI, "园艺入门", "园艺入门", 1),
            FlowerModuleDto(FlowerBaodianRepository.MODULE_CARE, "养护指南", "养护指南", 2),
            FlowerModuleDto(FlowerBaodianRepository.MODULE_FLOWER_CAL, "种花日历", "种花日历", 3),
            FlowerModuleDto(FlowerBaodianRepository.MODULE_VEG_CAL, "种菜日历", "种菜日历", 4)
        )
    }

    fun categories(moduleCode: String?): List<FlowerCategoryDto> {
        // Only "wiki" selects the wiki list. Null, "care" and any other code, including both
        // calendar codes, get the care list.
        return if (moduleCode == FlowerBaodianRepository.MODULE_WIKI) {
            // Position i becomes a 1-based order value, so the list order above is the display
            // order. The sixth constructor argument is always null.
            wikiEntries.mapIndexed { i, (meta, body) ->
                FlowerCategoryDto(meta.first, FlowerBaodianRepository.MODULE_WIKI, "园艺入门", meta.second, body.first, null, meta.third, i + 1)
            }
        } else {
            careEntries.mapIndexed { i, (meta, body) ->
                FlowerCategoryDto(meta.first, FlowerBaodianRepository.MODULE_CARE, "养护指南", meta.second, body.first, null, meta.third, i + 1)
            }
        }
    }

    fun articlesForCategory(categoryId: Int): FlowerArticleListData {
        // The category id is looked up as an article id. This works because each entry is both a
        // category and its single article.
        val art = article(categoryId)
        val list = if (art != null) listOf(art) else emptyList()
        // The result holds zero or one article, with a total equal to the list size and the fixed
        // values 1 and 20 after it. An unknown id gives an empty list with total 0.
        return FlowerArticleListData(list, list.size, 1, 20)
    }

    fun article(id: Int): FlowerArticleDto? {
        // Care entries map to module "care", with the entry id in both id positions and a fixed
        // suffix appended to the name in the second title field. The summary and HTML body come
        // from the second triple, and every care article carries the same fixed numbers.
        careEntries.find { it.first.first == id }?.let { (meta, body) ->
            return FlowerArticleDto(
                meta.first, FlowerBaodianRepository.MODULE_CARE, "养护指南", meta.first, meta.second, meta.second + "家庭温室养护档案",
                body.second, null, 1280, 342, body.third
            )
        }
        // This branch is reached only when no care entry matched. Wiki entries use the plain name
        // for both title fields and carry their own fixed numbers.
        wikiEntries.find { it.first.first == id }?.let { (meta, body) ->
            return FlowerArticleDto(
                meta.first, FlowerBaodianRepository.MODULE_WIKI, "园艺入门", meta.first, meta.second, meta.second,
                body.second, null, 960, 285, body.third
            )
        }
        // Returns null for any id found in neither list, for example 9111 or 0.
        return null
    }

    fun calendar(
        moduleCode: String,
        regionName: String?,
        month: Int? = null,
    ): List<FlowerCalendarRowDto> {
        // A null, empty or whitespace-only region name falls back to 华北, which has shift 0.
        val region = regionName?.takeIf { it.isNotBlank() } ?: FlowerBaodianRepository.DEFAULT_REGION
        // All twelve rows are always built. "veg_calendar" picks the vegetable table, and every
        // other code, including "wiki", picks the flower table.
        val months = (1..12).map { m ->
            if (moduleCode == FlowerBaodianRepository.MODULE_VEG_CAL) buildVegRow(m, region) else buildFlowerRow(m, region)
        }
        // Without a month the full list of 12 rows is returned. A month outside 1–12 matches no
        // row and yields an empty list.
        return if (month == null) months else months.filter { it.month == month }
    }

    // 地区对月份的偏移：华南/西南 +1，东北/西北 -1，其余不变
    private fun regionShift(region: String): Int = when (region) {
        "华南", "西南" -> 1
        "东北", "西北" -> -1
        else -> 0
    }

    /**
     * Builds one flower-calendar row for a month from 1 to 12 and an already defaulted region
     * name.
     */
    private fun buildFlowerRow(month: Int, region: String): FlowerCalendarRowDto {
        val shift = regionShift(region)
        // Shifts the month within 1–12 with wrap-around. The added 12 keeps the dividend
        // non-negative, since Kotlin's % keeps the sign of the dividend. Example: month 1 in 东北
        // gives (0 - 1 + 12) % 12 + 1 = 12, the last bucket. Month 12 in 华南 gives (11 + 1 + 12) %
        // 12 + 1 = 1.
        val adjusted = ((month - 1 + shift + 12) % 12) + 1
        // The shifted month only chooses which of six two-month buckets supplies the plant lists.
        // The id, region and month fields keep the caller's unshifted month.
        return when (adjusted) {
            // Ids are 9300 plus the unshifted month, so the same ids 9301–9312 repeat for every
            // region.
            1, 2 -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "三色堇、矮牵牛",
                "郁金香、风信子",
                "长寿花",
                "君子兰",
                "腊梅切枝",
            )
            3, 4 -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "波斯菊、太阳花、向日葵",
                "月季、绣球花、玉兰",
                "天竺葵、月季",
                "龟背竹、蝴蝶兰",
                "春季切花",
            )
            5, 6 -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "凤仙花、鸡冠花",
                "睡莲、茉莉",
                "绣球花、三角梅",
                "绿萝、吊兰",
                "茉莉花茶料",
            )
            7, 8 -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "紫罗兰、瓜叶菊",
                "朱顶红",
                "多肉玉露叶插",
                "大岩桐",
                "夏花采收",
            )
            9, 10 -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "虞美人、矢车菊",
                "郁金香、洋水仙",
                "月季秋枝、玛格丽特",
                "蝴蝶兰、玉兰",
                "桂花采收",
            )
            else -> FlowerCalendarRowDto(
                month + 9300,
                FlowerBaodianRepository.MODULE_FLOWER_CAL,
                region,
                month,
                "飞燕草、满天星",
                "牡丹、芍药",
                "蟹爪兰",
                "茶花",
                "冬梅赏枝",
            )
        }
    }

    /**
     * Builds one vegetable-calendar row with the same layout as buildFlowerRow, but with module
     * code "veg_calendar".
     */
    private fun buildVegRow(month: Int, region: String): FlowerCalendarRowDto {
        val shift = regionShift(region)
        // This is the same wrap-around shift as in buildFlowerRow. For example, month 3 in 西南
        // gives (2 + 1 + 12) % 12 + 1 = 4 and stays in the 3–4 bucket, while month 2 there gives 3
        // and moves up a bucket.
        val adjusted = ((month - 1 + shift + 12) % 12) + 1
        return when (adjusted) {
            // Vegetable ids are 9400 plus the unshifted month, giving 9401–9412, so they never
            // collide with flower row ids. The five strings after the month fill the same column
            // positions as in the flower rows.
            1, 2 -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "生菜、菠菜（室内育苗）",
                "蒜苗",
                "薄荷",
                "早春茄果育苗",
                "冬储青菜",
            )
            3, 4 -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "小番茄、黄瓜、辣椒",
                "马铃薯、生菜",
                "红薯藤、薄荷",
                "番茄幼苗",
                "早春菠菜",
            )
            5, 6 -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "空心菜、豇豆",
                "秋葵、茄子",
                "罗勒、迷迭香",
                "甜椒",
                "小番茄、黄瓜",
            )
            7, 8 -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "秋黄瓜、小白菜",
                "大葱",
                "空心菜",
                "秋花菜",
                "茄子、丝瓜",
            )
            9, 10 -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "菠菜、香菜、萝卜",
                "大蒜、青菜",
                "迷迭香",
                "生菜、西兰花",
                "秋番茄、红薯",
            )
            else -> FlowerCalendarRowDto(
                month + 9400,
                FlowerBaodianRepository.MODULE_VEG_CAL,
                region,
                month,
                "耐寒生菜、雪里蕻",
                "韭菜根",
                "薄荷保温",
                "大棚草莓",
                "萝卜、大白菜",
            )
        }
    }
}

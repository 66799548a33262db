/*
 * The 24 solar terms with a seasonal tip for flower growers and one for vegetable growers. Each
 * term starts on a fixed approximate Gregorian date (the real day moves by a day or so between
 * years); the current term is the last one that has started, and before 小寒 it is the previous
 * year's 冬至.
 */
package com.example.androidemptyproject.data

import java.util.Calendar

object SolarTermTips {

    /**
     * month is a 1-based calendar month and day a day of that month; currentTerm compares both
     * against the device's local date, so a term counts as started from the first moment of that
     * day.
     */
    data class SolarTerm(
        val name: String,
        val month: Int,
        val day: Int,
        val flowerSubtitle: String,
        val flowerQuote: String,
        val vegSubtitle: String,
        val vegQuote: String
    )

    /** In calendar order from January. */
    private val TERMS = listOf(
        SolarTerm("小寒", 1, 5, "防冻保暖，控水停肥", "盆土宁干勿湿，正午晒太阳，夜间远离冷窗。", "阳台菜苗覆膜保温", "耐寒叶菜慢慢长，少浇水多见光。"),
        SolarTerm("大寒", 1, 20, "最冷时节，静养为主", "休眠的花木不施肥不换盆，等春来再动。", "蒜苗、菠菜照常采收", "寒潮来前把菜盆移进室内或加盖保温。"),
        SolarTerm("立春", 2, 4, "回暖在即，准备春肥", "观察新芽萌动，适当增加光照时长。", "育苗盘可以开始催芽", "室内育番茄、辣椒苗，保持 20°C 左右。"),
        SolarTerm("雨水", 2, 19, "空气转润，逐步恢复浇水", "见干见湿，薄肥可试着开始施。", "叶菜春播开始", "小白菜、生菜直播，覆土要薄。"),
        SolarTerm("惊蛰", 3, 5, "虫醒了，先做预防", "检查叶背与盆底，通风是最好的杀虫剂。", "菜苗炼苗，白天出门", "幼苗逐日延长户外时间，适应风和太阳。"),
        SolarTerm("春分", 3, 20, "换盆修剪的黄金窗口", "根系修复最快的时候，该换盆的就换。", "茄果类定植", "番茄、辣椒移入大盆，给足基肥。"),
        SolarTerm("清明", 4, 4, "春花盛放，勤补水肥", "花期注意别让盆土干透，残花及时摘除。", "瓜类播种", "黄瓜、丝瓜点播，出苗后搭架。"),
        SolarTerm("谷雨", 4, 20, "雨多湿重，防闷根", "雨季前检查排水孔，多肉移到避雨处。", "菜园追肥正当时", "叶菜每周薄施一次氮肥，长得更快。"),
        SolarTerm("立夏", 5, 5, "进入生长旺季", "月季、绣球大水大肥，注意通风。", "番茄打侧枝", "只留主干和第一花序下的侧枝，果更大。"),
        SolarTerm("小满", 5, 21, "雨水渐多，防黑斑白粉", "叶片别长时间带水，湿热天少喷雾。", "瓜果开始坐果", "上午轻摇花序帮助授粉。"),
        SolarTerm("芒种", 6, 5, "梅雨将至，控水防涝", "怕涝的植物挪到屋檐下，雨后倒掉托盘积水。", "抢收春菜，补种耐热菜", "空心菜、苋菜耐热好种，隔几天就能掐尖。"),
        SolarTerm("夏至", 6, 21, "日照最长，正午遮阴", "喜阴植物拉上遮阳网，浇水改到早晚。", "早晚各浇一次", "中午别浇水，防止热水烫根。"),
        SolarTerm("小暑", 7, 7, "高温来袭，停肥降温", "多肉、球根进入夏眠，断水或少水。", "茄果类注意补钙", "番茄脐腐多半是缺钙加忽干忽湿。"),
        SolarTerm("大暑", 7, 22, "一年最热，保命为先", "植物移到通风散射光处，盆间留出空隙。", "遮阴防晒，地面洒水降温", "瓜藤叶子中午打蔫，傍晚能恢复就不用慌。"),
        SolarTerm("立秋", 8, 7, "暑气未消，逐步恢复养护", "早晚转凉后再施肥，先从薄肥开始。", "秋菜育苗", "萝卜、白菜可以开始准备播种。"),
        SolarTerm("处暑", 8, 23, "秋老虎过后，换盆好时机", "修剪徒长枝，为秋季开花蓄力。", "秋播叶菜", "菠菜、香菜播前浸种，出苗更整齐。"),
        SolarTerm("白露", 9, 7, "昼夜温差大，催花好时节", "蝴蝶兰等需要温差才会抽梗，放在窗边。", "萝卜间苗", "苗长到两三片真叶时拔掉过密的。"),
        SolarTerm("秋分", 9, 23, "秋季第二个生长高峰", "多肉恢复浇水，月季秋花追磷钾肥。", "大蒜、豌豆播种", "蒜瓣尖朝上按进土里，露个尖就行。"),
        SolarTerm("寒露", 10, 8, "渐冷，准备入室", "不耐寒的植物夜温低于 10°C 就搬进屋。", "秋菜追肥", "白菜包心前追一次肥，叶球更紧实。"),
        SolarTerm("霜降", 10, 23, "初霜将至，防冻第一", "球根花卉开始种植，郁金香深埋两倍球高。", "收获秋菜，覆盖越冬", "霜前把怕冻的菜收完，耐寒菜盖上无纺布。"),
        SolarTerm("立冬", 11, 7, "进入冬季管理", "减少浇水频率，停掉大部分施肥。", "室内种芽苗菜", "豌豆苗、萝卜苗一周就能吃。"),
        SolarTerm("小雪", 11, 22, "干燥寒冷，注意湿度", "暖气房里给观叶植物加湿，远离出风口。", "菜盆移到向阳处", "冬天光照短，能晒多久晒多久。"),
        SolarTerm("大雪", 12, 7, "保温保光，少折腾", "不换盆不修根，冬季开花的植物照常管理。", "越冬菜控水", "土干了再浇，选晴天中午浇。"),
        SolarTerm("冬至", 12, 21, "白昼最短，静待回春", "整理工具和花盆，规划来年的花园。", "采收冬菜，准备春播计划", "冬至过后日渐长，整理种子列好清单。")
    )

    /**
     * Picks the term by scanning TERMS for the last entry whose (month, day) is on or before
     * today, which only works while TERMS stays sorted by date. For example 3 March gives month 3
     * and day 3: every term up to 雨水 (2, 19) qualifies and 惊蛰 (3, 5) does not, so 雨水 is returned.
     * On 2 January no term qualifies and lastOrNull gives null, so the elvis falls back to the
     * final entry, 冬至.
     */
    fun currentTerm(now: Long = System.currentTimeMillis()): SolarTerm {
        // Calendar.getInstance uses the default time zone, so the same instant can fall on
        // different days, and thus different terms, on devices in different zones.
        val cal = Calendar.getInstance().apply { timeInMillis = now }
        // Calendar.MONTH counts January as 0, so one is added to match the 1-based months stored
        // in TERMS.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // A term is started when its month is earlier, or when it is the same month and its day is
        // not later. For example on 20 April, 谷雨 (4, 20) matches through the equal-day case.
        return TERMS.lastOrNull { it.month < month || (it.month == month && it.day <= day) } ?: TERMS.last()
    }

    /**
     * Returns the stored flower subtitle of whichever term is passed, whether or not it came from
     * currentTerm.
     */
    fun subtitleForFlower(term: SolarTerm): String = term.flowerSubtitle

    fun subtitleForVeg(term: SolarTerm): String = term.vegSubtitle
}

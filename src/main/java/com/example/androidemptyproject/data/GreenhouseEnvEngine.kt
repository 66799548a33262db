/*
 * Turns five greenhouse inputs into an adaptation score, risk warnings, a four-part soil mix that
 * sums to 100, a watering interval in days, and an advice sentence, all inside the pure function
 * evaluate. Inputs are first clamped or replaced with defaults, so every later branch compares
 * only known values. The score and warnings come from four independent when blocks, and each block
 * applies only its first matching branch. buildAdvice then scans the collected warnings by keyword
 * to pick one closing sentence. The option lists also serve as the whitelists for this validation.
 */
package com.example.androidemptyproject.data

import kotlin.math.round

/**
 * 本地阈值推演引擎（不依赖真实气象 API）。
 * 根据朝向 / 日照时长 / 通风等级 / 均温 / 花盆材质，输出适配度、风险预警与配土比例。
 */
object GreenhouseEnvEngine {

    /**
     * @property orientation 朝向（南阳台/东西窗/客厅散射/北窗/户外露台）
     * @property sunlightHours 日均有效直射/强散射小时数
     * @property ventilation 通风等级（弱/中/强）
     * @property temperatureC 昼夜均温 °C
     * @property potMaterial 花盆材质（红陶/青山盆/陶瓷/加仑塑料盆）
     */
    data class Input(
        val orientation: String,
        val sunlightHours: Int,
        val ventilation: String,
        val temperatureC: Int,
        val potMaterial: String
    )

    /**
     * @property adaptationScore 环境适配度 0..100
     * @property riskWarnings 风险预警列表（可能多条）
     * @property peatPct 泥炭土占比 %
     * @property perlitePct 珍珠岩占比 %
     * @property pineBarkPct 松鳞占比 %
     * @property akadamaPct 赤玉土占比 %
     * @property soilMixSummary 配土文案
     * @property recommendedIntervalDays 推荐正式打理间隔（天，泛绿植窗口 1..14）
     * @property adviceSummary 科学建议摘要
     */
    data class Result(
        val adaptationScore: Int,
        val riskWarnings: List<String>,
        val peatPct: Int,
        val perlitePct: Int,
        val pineBarkPct: Int,
        val akadamaPct: Int,
        val soilMixSummary: String,
        val recommendedIntervalDays: Int,
        val adviceSummary: String
    )

    /** 朝向选项 */
    val ORIENTATIONS = listOf("南阳台", "东西窗", "客厅散射", "北窗", "户外露台")
    /** 通风选项 */
    val VENTILATIONS = listOf("弱", "中", "强")
    /** 花盆材质选项 */
    val POT_MATERIALS = listOf("红陶", "青山盆", "陶瓷", "加仑塑料盆")

    /**
     * 纯函数：依据环境参数推演适配度、预警与配土。
     *
     * @param input 环境参数
     * @return 推演结果
     */
    fun evaluate(input: Input): Result {
        /**
         * Out-of-range values are pulled into range rather than rejected. For example, 0 sunlight
         * hours becomes 1, so the low-light (≤2) branches still fire.
         */
        val sun = input.sunlightHours.coerceIn(1, 10)
        val temp = input.temperatureC.coerceIn(10, 35)
        /**
         * Any string outside the option lists falls back to a default: 南阳台 for orientation, 中 for
         * ventilation and 青山盆 for pot material.
         */
        val orientation = if (ORIENTATIONS.contains(input.orientation)) input.orientation else "南阳台"
        val ventilation = if (VENTILATIONS.contains(input.ventilation)) input.ventilation else "中"
        val pot = if (POT_MATERIALS.contains(input.potMaterial)) input.potMaterial else "青山盆"

        val warnings = mutableListOf<String>()
        /**
         * The score starts at 88. Because each when takes only its first true branch, one input
         * can incur at most one penalty per dimension.
         */
        var score = 88

        // 日照维度：南阳台/户外露台 + 强光高温 = 灼伤；北窗/客厅散射 + 低日照 = 徒长
        when {
            orientation == "户外露台" && sun >= 8 && temp >= 32 -> {
                score -= 20
                warnings += "强光灼叶风险"
            }
            orientation == "南阳台" && sun >= 8 && temp >= 32 -> {
                score -= 16
                warnings += "正午强光晒伤风险"
            }
            (orientation == "北窗" || orientation == "客厅散射") && sun <= 2 -> {
                score -= 18
                warnings += "光照不足徒长风险"
            }
            else -> score += if (sun in 4..7) 2 else -4
        }

        // 通风 + 材质：弱风 + 陶瓷/塑料 = 闷根积水
        when {
            ventilation == "弱" && (pot == "陶瓷" || pot == "加仑塑料盆") -> {
                score -= 18
                warnings += "闷根与积水烂根风险"
            }
            ventilation == "弱" -> {
                score -= 10
                warnings += "盆土表面闷湿风险"
            }
            ventilation == "强" -> score += 4
        }

        // 花盆透气性 + 蒸发：红陶 + 强通风 + 高温/强光 → 蒸发过快
        when {
            pot == "红陶" && ventilation == "强" && (temp >= 28 || sun >= 7) -> {
                score -= 10
                warnings += "水分蒸发过快风险"
            }
            pot == "青山盆" -> score += 5
            else -> {}
        }

        // 温度偏冷或偏热独立减分
        when {
            temp <= 12 -> {
                score -= 12
                warnings += "低温缓根休眠风险"
            }
            temp >= 33 -> {
                score -= 12
                // This skips a second heat warning when the outdoor scorch warning is already
                // listed, but the 12-point deduction still applies. A temperature of 32 misses
                // this branch entirely.
                if (!warnings.contains("强光灼叶风险")) warnings += "高温蒸腾失水风险"
            }
            temp in 18..26 -> score += 5
        }

        /**
         * This placeholder matches none of buildAdvice's keywords, so the advice falls through to
         * the generic sentence.
         */
        if (warnings.isEmpty()) {
            warnings += "微气候均衡 · 适宜多数室内绿植与花卉"
        }

        /**
         * The floor is 25. The worst reachable case (outdoor, sun ≥8, temp 35, weak ventilation,
         * ceramic pot) gives 88−20−18−12 = 38, so it stays above the floor.
         */
        val finalScore = score.coerceIn(25, 100)

        // 配土基础：中通风 45/20/15/20
        var peat = 45
        var perlite = 20
        var pine = 15
        /**
         * With medium ventilation, the base mix 45/20/15 leaves 20 for akadama. Weak ventilation
         * (30/28/15) leaves 27, and strong ventilation (53/14/19) leaves 14.
         */
        when (ventilation) {
            "弱" -> { peat = 30; perlite = 28; pine = 15 }
            "强" -> { peat = 53; perlite = 14; pine = 19 }
        }
        when (pot) {
            "陶瓷" -> { peat -= 10; perlite += 5 }
            "加仑塑料盆" -> { peat -= 5; pine += 5 }
            "红陶" -> { peat += 8; perlite -= 4 }
            "青山盆" -> { peat -= 3; pine += 3 }
        }
        /**
         * Low light or cold removes peat, while strong sun combined with heat adds peat and
         * removes perlite. Only one of these two adjustments can apply.
         */
        if (sun <= 2 || temp <= 14) {
            peat -= 5
        } else if (sun >= 7 && temp >= 28) {
            peat += 4
            perlite -= 2
        }
        peat = peat.coerceIn(15, 70)
        perlite = perlite.coerceIn(10, 40)
        pine = pine.coerceIn(10, 35)
        // 赤玉土取余量，不足 10% 时从泥炭土中让出
        val akadama = (100 - peat - perlite - pine).let { rem ->
            if (rem < 10) {
                peat = (peat - (10 - rem)).coerceAtLeast(15)
                100 - peat - perlite - pine
            } else rem
        }
        val sum = peat + perlite + pine + akadama
        if (sum != 100) {
            peat += 100 - sum
        }

        // 推荐正式浇水间隔（天）：按朝向、通风、材质、温度与日照增减
        val climate = 4.0 +
            when (orientation) {
                "南阳台" -> -0.5
                "北窗" -> 1.5
                "客厅散射" -> 0.8
                "户外露台" -> -1.0
                else -> 0.0
            } +
            when (ventilation) {
                "强" -> -1.0
                "弱" -> 1.5
                else -> 0.0
            }
        val potBonus = when (pot) {
            "红陶" -> -1.0
            "青山盆" -> -0.3
            "陶瓷" -> 1.2
            else -> 0.4
        }
        val tempPull = when {
            temp >= 30 -> -1.0
            temp <= 14 -> 2.0
            else -> 0.0
        }
        val sunPull = when {
            sun >= 8 -> -0.5
            sun <= 2 -> 1.0
            else -> 0.0
        }
        /**
         * round uses half-to-even, so 2.5 becomes 2. Example with north window, weak ventilation,
         * ceramic pot, temp 12 and sun 2: 4+1.5+1.5+1.2+2+1=11.2, which rounds to 11.
         */
        val recommendedIntervalDays = round(climate + potBonus + tempPull + sunPull).toInt().coerceIn(1, 14)

        val soilMixSummary = "泥炭土 $peat% · 珍珠岩 $perlite% · 松鳞 $pine% · 赤玉土 $akadama%"

        val adviceSummary = buildAdvice(orientation, ventilation, pot, recommendedIntervalDays, warnings)
        return Result(
            adaptationScore = finalScore,
            riskWarnings = warnings,
            peatPct = peat,
            perlitePct = perlite,
            pineBarkPct = pine,
            akadamaPct = akadama,
            soilMixSummary = soilMixSummary,
            recommendedIntervalDays = recommendedIntervalDays,
            adviceSummary = adviceSummary
        )
    }

    /**
     * The sentence always states the combination and interval, then adds exactly one tip chosen in
     * priority order. The root-rot ("闷根") tip outranks fast evaporation, then scorch, then
     * legginess. Only the weak-ventilation plus ceramic or plastic warning contains "闷根", and the
     * surface-damp, heat and cold warnings fall through to the generic text.
     */
    private fun buildAdvice(
        orientation: String,
        ventilation: String,
        pot: String,
        days: Int,
        warnings: List<String>
    ) = buildString {
        append("$orientation · ${ventilation}通风 · ${pot}组合，")
        append("建议每 $days 天见干见湿浇透一次。")
        when {
            warnings.any { w -> w.contains("闷根") } ->
                append("建议垫高盆底并增加颗粒占比，浇水后开启微风循环。")
            warnings.any { w -> w.contains("蒸发过快") } ->
                append("红陶壁透气散水快，高温时段可在托盘加鹅卵石浅水增湿。")
            warnings.any { w -> w.contains("灼叶") || w.contains("晒伤") } ->
                append("正午建议拉起 40% 遮阳网或移入窗内半米处。")
            warnings.any { w -> w.contains("徒长") } ->
                append("建议搭配全光谱补光灯每日补光 3 小时，严格控水防徒长。")
            else ->
                append("当前参数配合科学颗粒配土可稳定保持根系呼吸与水分平衡。")
        }
    }
}

/*
 * Shows a plant handbook screen: a horizontal rail of modules, and below it either care categories
 * with type chips and a name search, a list of wiki categories, or a 12-month grid for a flower or
 * vegetable calendar. loadModules builds the rail and then calls selectModule. selectModule sets
 * currentModule, shows or hides the header views and starts one of loadCare, loadWiki or
 * loadCalendar. Each loader cancels the one before it and runs a coroutine on lifecycleScope that
 * shows the progress bar, calls the repository, stores the result in a field and binds it. The
 * single RecyclerView rvL3 gets a fresh layout manager and adapter on every bind. currentModule,
 * selectedType and calendarRegion are the shared state that the chip, rail and region click
 * handlers change before they rebind.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.CareParentTypeLabels
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.data.RegionClimate
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto
import com.example.androidemptyproject.net.base.NetworkResult
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.ui.baodian.BaodianModuleAssets
import com.example.androidemptyproject.ui.baodian.CalendarMonthActivity
import com.example.androidemptyproject.ui.mine.GreenhousePassportActivity
import com.example.androidemptyproject.util.FeaturePrefs
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CategoryFragment : Fragment() {

    /**
     * One repository per fragment instance; every network call below goes through it and returns a
     * NetworkResult.
     */
    private val repo = FlowerBaodianRepository()

    private lateinit var moduleRow: LinearLayout
    private lateinit var typeScroll: HorizontalScrollView
    private lateinit var typeRow: LinearLayout
    private lateinit var rvL3: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var etSearch: EditText
    private lateinit var calendarHeader: View
    private lateinit var ivPromoBanner: ImageView
    private lateinit var tvPromoTitle: TextView
    private lateinit var tvPromoSub: TextView

    /**
     * Module code that the isCare, isWiki and isCal getters read. It starts as care, so the first
     * selectModule after loading opens the care list.
     */
    private var currentModule: String = FlowerBaodianRepository.MODULE_CARE
    private var allCategories: List<FlowerCategoryDto> = emptyList()
    private var wikiCategories: List<FlowerCategoryDto> = emptyList()
    /**
     * Null means no type filter. Otherwise it holds a group key produced by
     * CareParentTypeLabels.groupKey, compared against each category in bindPlants.
     */
    private var selectedType: String? = null

    /** 可选的筛选结果提示，布局中可能不存在 */
    private var tvSelectedHint: TextView? = null

    private var calendarRows: List<FlowerCalendarRowDto> = emptyList()
    /**
     * Region sent with each calendar request and matched against FlowerBaodianRepository.REGIONS
     * to mark the selected chip; changed only by a region chip click.
     */
    private var calendarRegion: String = FlowerBaodianRepository.DEFAULT_REGION

    /** The running content load; a newer load cancels it, so a late answer never replaces the choice. */
    private var loadJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        moduleRow = view.findViewById(R.id.module_row)
        typeScroll = view.findViewById(R.id.type_scroll)
        typeRow = view.findViewById(R.id.type_row)
        rvL3 = view.findViewById(R.id.rv_l3)
        rvL3.isNestedScrollingEnabled = false
        progress = view.findViewById(R.id.progress)
        etSearch = view.findViewById(R.id.et_search)
        calendarHeader = view.findViewById(R.id.calendar_header)
        ivPromoBanner = view.findViewById(R.id.iv_promo_banner)
        tvPromoTitle = view.findViewById(R.id.tv_promo_title)
        tvPromoSub = view.findViewById(R.id.tv_promo_sub)
        tvSelectedHint = view.findViewById(R.id.tv_selected_hint)

        view.findViewById<View>(R.id.btn_passport).setOnClickListener {
            startActivity(Intent(requireContext(), GreenhousePassportActivity::class.java))
        }

        // The dismissal is stored through FeaturePrefs, so updateSolarCard keeps the card hidden
        // on later calendar visits, not just until the next rebind.
        calendarHeader.findViewById<View>(R.id.btn_close_solar).setOnClickListener {
            FeaturePrefs.dismissSolarCard()
            calendarHeader.findViewById<View>(R.id.card_solar).visibility = View.GONE
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Filters again on every edit, but only in the care module; the box is hidden for the
            // other modules, and their lists ignore the text.
            override fun afterTextChanged(s: Editable?) {
                if (isCare) bindPlants()
            }
        })

        loadModules()
    }

    /**
     * Selects the module code that MainActivity has waiting, if the host is a MainActivity and it
     * hands one back. It calls selectModule, which touches lateinit views, so it must only run
     * after onViewCreated. loadModules calls it last, after the rail exists.
     */
    fun applyPendingModule() {
        (activity as? MainActivity)?.consumePendingBaodianModule()?.let { selectModule(it) }
    }

    private val isCare get() = currentModule == FlowerBaodianRepository.MODULE_CARE
    private val isWiki get() = currentModule == FlowerBaodianRepository.MODULE_WIKI
    /**
     * Both calendar codes share the calendar header and month grid; loadCalendar receives the
     * exact code.
     */
    private val isCal get() =
        currentModule == FlowerBaodianRepository.MODULE_FLOWER_CAL ||
            currentModule == FlowerBaodianRepository.MODULE_VEG_CAL

    /**
     * A failed module request still builds a rail from defaultModules instead of showing an error.
     * After binding, it selects currentModule first, and then any pending module replaces that
     * choice.
     */
    private fun loadModules() {
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val r = repo.modules()) {
                is NetworkResult.Success -> bindRail(r.data)
                is NetworkResult.Failure -> bindRail(defaultModules())
            }
            progress.visibility = View.GONE
            selectModule(currentModule)
            applyPendingModule()
        }
    }

    /**
     * Fallback rail with four fixed codes. The label comes from BaodianModuleAssets string
     * resources and fills both text fields of the DTO.
     */
    private fun defaultModules(): List<FlowerModuleDto> =
        listOf(
            FlowerBaodianRepository.MODULE_WIKI,
            FlowerBaodianRepository.MODULE_CARE,
            FlowerBaodianRepository.MODULE_FLOWER_CAL,
            FlowerBaodianRepository.MODULE_VEG_CAL,
        ).map { code ->
            val label = getString(BaodianModuleAssets.defaultLabelRes(code))
            FlowerModuleDto(code, label, label, 0)
        }

    /**
     * Rebuilds the rail from scratch. Each item's tag holds its module code, which
     * updateRailSelection compares against. When BaodianModuleAssets has no hub for a code, the
     * item uses the care cover image and the server label.
     */
    private fun bindRail(items: List<FlowerModuleDto>) {
        moduleRow.removeAllViews()
        items.forEach { m ->
            val v = layoutInflater.inflate(R.layout.item_category_rail, moduleRow, false)
            val hub = BaodianModuleAssets.hub(m.code)
            v.findViewById<ImageView>(R.id.iv_cover).setImageResource(
                hub?.coverRes ?: R.drawable.img_mod_care,
            )
            v.findViewById<TextView>(R.id.tv_label).text = hub?.let { getString(it.titleRes) } ?: m.label
            v.tag = m.code
            v.setOnClickListener { selectModule(m.code) }
            moduleRow.addView(v)
        }
    }

    /**
     * Walks every rail child and gives only the one whose tag equals the code the selected
     * background. If no tag matches, nothing is highlighted.
     */
    private fun updateRailSelection(code: String) {
        for (i in 0 until moduleRow.childCount) {
            val c = moduleRow.getChildAt(i)
            c.setBackgroundResource(
                if (c.tag == code) R.drawable.bg_module_hub_selected else R.drawable.bg_module_hub,
            )
        }
    }

    /**
     * Any code other than the three listed, including unknown server codes, gets the care banner.
     */
    private fun updatePromoBanner(code: String) {
        val (resId, titleRes, subRes) = when (code) {
            FlowerBaodianRepository.MODULE_WIKI ->
                Triple(R.drawable.img_tab_promo_wiki, R.string.baodian_mod_wiki_title, R.string.baodian_promo_wiki_sub)
            FlowerBaodianRepository.MODULE_FLOWER_CAL ->
                Triple(R.drawable.img_tab_promo_cal_flower, R.string.baodian_mod_flower_title, R.string.baodian_promo_flower_sub)
            FlowerBaodianRepository.MODULE_VEG_CAL ->
                Triple(R.drawable.img_tab_promo_cal_veg, R.string.baodian_mod_veg_title, R.string.baodian_promo_veg_sub)
            else ->
                Triple(R.drawable.img_tab_promo_care, R.string.baodian_mod_care_title, R.string.baodian_promo_care_sub)
        }
        ivPromoBanner.setImageResource(resId)
        tvPromoTitle.setText(titleRes)
        tvPromoSub.setText(subRes)
    }

    /**
     * currentModule must be assigned first, because every isCare, isWiki and isCal check below
     * reads it. A code matching none of them updates the rail and banner but loads no content.
     */
    private fun selectModule(code: String) {
        currentModule = code
        updateRailSelection(code)
        updatePromoBanner(code)
        etSearch.visibility = if (isCare) View.VISIBLE else View.GONE
        calendarHeader.visibility = if (isCal) View.VISIBLE else View.GONE
        if (isCal) {
            updateClimateStrip()
            updateSolarCard()
        }
        when {
            isCare -> loadCare()
            isWiki -> loadWiki()
            isCal -> loadCalendar(code)
        }
    }

    /**
     * On success it replaces allCategories and rebuilds both the chips and the list. On failure it
     * only shows a toast, so the previous list stays on screen.
     */
    private fun loadCare() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val r = repo.categories(FlowerBaodianRepository.MODULE_CARE)) {
                is NetworkResult.Success -> {
                    allCategories = r.data
                    bindTypeChips()
                    bindPlants()
                }
                is NetworkResult.Failure -> {
                    Toast.makeText(requireContext(), r.message, Toast.LENGTH_SHORT).show()
                }
            }
            progress.visibility = View.GONE
        }
    }

    private fun loadWiki() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val r = repo.categories(FlowerBaodianRepository.MODULE_WIKI)) {
                is NetworkResult.Success -> {
                    wikiCategories = r.data
                    bindWiki()
                }
                is NetworkResult.Failure ->
                    Toast.makeText(requireContext(), r.message, Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * The region is read when the coroutine runs. Rows are sorted by month before they are stored,
     * although bindMonths looks each month up by number.
     */
    private fun loadCalendar(moduleCode: String) {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val r = repo.calendar(moduleCode, regionName = calendarRegion)) {
                is NetworkResult.Success -> {
                    calendarRows = r.data.sortedBy { it.month }
                    bindCalendarChrome()
                    bindMonths()
                }
                is NetworkResult.Failure ->
                    Toast.makeText(requireContext(), r.message, Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * Groups the care categories by parent type key and builds one chip per group, labelled with
     * its count, after a leading All chip. For example, 5 categories split 3 and 2 give All 5, A
     * 3, B 2. A chip click stores the value, with TYPE_ALL turned into null, rebuilds the chips so
     * the highlight moves, then refilters the list.
     */
    private fun bindTypeChips() {
        val grouped = linkedMapOf<String, MutableList<FlowerCategoryDto>>()
        for (item in allCategories) {
            val key = CareParentTypeLabels.groupKey(item.parentTypeValue)
            grouped.getOrPut(key) { mutableListOf() }.add(item)
        }
        val chips = mutableListOf<Pair<String, String>>()
        // The counts ignore the search text and the current type filter, so they always describe
        // the full care list.
        val allLabel = "${getString(R.string.plants_filter_all)} ${allCategories.size}"
        chips.add(TYPE_ALL to allLabel)
        CareParentTypeLabels.sortKeys(grouped.keys).forEach { key ->
            val label = CareParentTypeLabels.label(key)
            val count = grouped[key]?.size ?: 0
            chips.add(key to "$label $count")
        }
        typeScroll.visibility = View.VISIBLE
        bindChips(chips, selected = selectedType ?: TYPE_ALL) { v ->
            selectedType = if (v == TYPE_ALL) null else v
            bindTypeChips()
            bindPlants()
        }
    }

    /**
     * Wiki shows every loaded category without chips or search, and the hint reports the total
     * count.
     */
    private fun bindWiki() {
        typeScroll.visibility = View.GONE
        rvL3.layoutManager = LinearLayoutManager(requireContext())
        rvL3.adapter = PlantAdapter(R.layout.item_plant_row, wikiCategories) { openArticle(it) }
        tvSelectedHint?.text = getString(R.string.baodian_wiki_hint, wikiCategories.size)
        tvSelectedHint?.visibility = View.VISIBLE
    }

    /**
     * Applies the type filter first, then a case-insensitive substring match of the trimmed query
     * on the name. For example, selectedType B with query ro over items Rose(B), Orchid(A) and
     * Fern(B) leaves only Rose. The hint then shows the type label and a count of 1.
     */
    private fun bindPlants() {
        val filterType = selectedType
        var list = allCategories
        if (filterType != null) {
            list = list.filter { CareParentTypeLabels.groupKey(it.parentTypeValue) == filterType }
        }
        val q = etSearch.text?.toString().orEmpty().trim()
        if (q.isNotBlank()) list = list.filter { it.name.contains(q, ignoreCase = true) }

        rvL3.visibility = View.VISIBLE
        rvL3.layoutManager = LinearLayoutManager(requireContext())
        rvL3.adapter = PlantAdapter(R.layout.item_plant_row, list) { openArticle(it) }
        val typeLabel = filterType?.let { CareParentTypeLabels.label(it) }
            ?: getString(R.string.plants_filter_all)
        tvSelectedHint?.text = getString(R.string.baodian_type_hint, typeLabel, list.size)
        tvSelectedHint?.visibility = View.VISIBLE
    }

    /**
     * Redraws the region chips each time, so the selected styling follows calendarRegion. A chip
     * click sets the region, redraws, refreshes the climate strip and reloads the calendar for the
     * current module.
     */
    private fun bindCalendarChrome() {
        typeScroll.visibility = View.GONE
        tvSelectedHint?.visibility = View.GONE
        val regionRow = calendarHeader.findViewById<LinearLayout>(R.id.region_chip_row)
        regionRow.removeAllViews()
        FlowerBaodianRepository.REGIONS.forEach { region ->
            val info = RegionClimate.info(region)
            val chip = layoutInflater.inflate(R.layout.item_baodian_region, regionRow, false)
            chip.findViewById<TextView>(R.id.tv_emoji).text = info?.emoji.orEmpty()
            chip.findViewById<TextView>(R.id.tv_name).text = region
            val selected = region == calendarRegion
            chip.setBackgroundResource(
                if (selected) R.drawable.bg_region_chip_selected else R.drawable.bg_region_chip,
            )
            val nameTv = chip.findViewById<TextView>(R.id.tv_name)
            nameTv.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) R.color.on_leaf else R.color.leaf_dark,
                ),
            )
            nameTv.paint.isFakeBoldText = selected
            chip.setOnClickListener {
                calendarRegion = region
                bindCalendarChrome()
                updateClimateStrip()
                loadCalendar(currentModule)
            }
            regionRow.addView(chip)
        }
        updateClimateStrip()
    }

    /**
     * Always builds exactly 12 cells, whether or not a month has a row. The key is the month
     * number as a string, parsed back to Int when a cell is clicked. With count 0 and a null
     * selectedKey, a cell shows only its summary and none is highlighted.
     */
    private fun bindMonths() {
        val items = (1..12).map { m ->
            val row = calendarRows.find { it.month == m }
            LabelCount(
                key = m.toString(),
                label = getString(R.string.calendar_month_short, m),
                count = 0,
                extra = monthSummary(row),
            )
        }
        rvL3.visibility = View.VISIBLE
        rvL3.layoutManager = GridLayoutManager(requireContext(), 2)
        rvL3.adapter = LabelAdapter(R.layout.item_month_cell, items, null) { key ->
            CalendarMonthActivity.start(requireContext(), currentModule, calendarRegion, key.toInt())
        }
    }

    /**
     * Joins the non-blank, trimmed sowing and planting texts with an enumeration comma. Text
     * longer than 14 characters is cut to 14 plus an ellipsis, so a 20-character join shows 15
     * characters. A missing row and a row with no text each use their own string resource.
     */
    private fun monthSummary(row: FlowerCalendarRowDto?): String {
        if (row == null) return getString(R.string.baodian_empty_month)
        val text = listOfNotNull(row.sowing, row.planting)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("、")
        return when {
            text.length > 14 -> text.take(14) + "…"
            text.isNotEmpty() -> text
            else -> getString(R.string.baodian_month_open)
        }
    }

    /**
     * Replaces every child of typeRow with plain TextViews. Unselected chips get background 0,
     * which clears any background. The padding and minHeight values are raw pixels, not dp.
     */
    private fun bindChips(
        items: List<Pair<String, String>>,
        selected: String?,
        onClick: (String) -> Unit,
    ) {
        typeRow.removeAllViews()
        items.forEach { (value, label) ->
            val tv = TextView(requireContext()).apply {
                text = label
                textSize = 13f
                setPadding(20, 10, 20, 10)
                val sel = value == selected
                setBackgroundResource(if (sel) R.drawable.bg_chip_selected else 0)
                setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (sel) R.color.leaf else R.color.ink_muted,
                    ),
                )
                minHeight = 40
                gravity = Gravity.CENTER
            }
            tv.setOnClickListener { onClick(value) }
            typeRow.addView(tv)
        }
    }

    private fun openArticle(cat: FlowerCategoryDto) {
        lifecycleScope.launch {
            // 只取该分类下的第一篇文章
            when (val r = repo.articles(categoryId = cat.id, pageSize = 1)) {
                is NetworkResult.Success -> {
                    // pageSize 1 means an empty items list is the only way to detect a category
                    // with no article; that case shows a toast instead of opening anything.
                    val id = r.data.items.firstOrNull()?.id
                    if (id != null) {
                        ArticleDetailActivity.start(requireContext(), id)
                    } else {
                        Toast.makeText(requireContext(), R.string.baodian_no_article, Toast.LENGTH_SHORT).show()
                    }
                }
                is NetworkResult.Failure ->
                    Toast.makeText(requireContext(), r.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Does nothing if the region has no climate info, so the previous strip stays on screen.
     * Province tags come from the text after the first full-width colon, or the whole string if
     * there is none, split on the enumeration comma, full-width comma or ASCII comma. So X：A、B，C
     * gives tags A, B and C.
     */
    private fun updateClimateStrip() {
        val info = RegionClimate.info(calendarRegion) ?: return
        calendarHeader.findViewById<TextView>(R.id.tv_region_hero).text = info.region
        val tagRow = calendarHeader.findViewById<FlexboxLayout>(R.id.province_tag_row)
        tagRow.removeAllViews()
        info.provinces.substringAfter("：", info.provinces)
            .split("、", "，", ",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .forEach { prov ->
                tagRow.addView(
                    TextView(requireContext()).apply {
                        text = prov
                        setBackgroundResource(R.drawable.bg_province_tag)
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.leaf_dark))
                        textSize = 12f
                        setPadding(14, 6, 14, 6)
                        layoutParams = FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        ).apply { setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.space_xs), resources.getDimensionPixelSize(R.dimen.space_xs)) }
                    },
                )
            }
        calendarHeader.findViewById<TextView>(R.id.tv_climate).text = info.climate
    }

    /**
     * The card visibility is reset from FeaturePrefs on every call. The title always comes from
     * the current solar term; the subtitle and quote switch between flower and vegetable text by
     * module.
     */
    private fun updateSolarCard() {
        val term = SolarTermTips.currentTerm()
        val isFlower = currentModule == FlowerBaodianRepository.MODULE_FLOWER_CAL
        val card = calendarHeader.findViewById<View>(R.id.card_solar)
        card.setBackgroundResource(R.drawable.bg_solar_term_hero)
        card.visibility = if (FeaturePrefs.isSolarCardDismissed()) View.GONE else View.VISIBLE
        calendarHeader.findViewById<TextView>(R.id.tv_solar_title).text = term.name
        calendarHeader.findViewById<TextView>(R.id.tv_solar_sub).text =
            if (isFlower) SolarTermTips.subtitleForFlower(term) else SolarTermTips.subtitleForVeg(term)
        calendarHeader.findViewById<TextView>(R.id.tv_solar_quote).text =
            if (isFlower) term.flowerQuote else term.vegQuote
    }

    /**
     * A non-blank image URL wins: the image view is shown and Coil loads into it, and only a load
     * error falls back to the emoji. With no URL, the emoji shows at once, and a blank icon
     * becomes a leaf emoji. Both visibilities are set on every path, because recycled holders may
     * carry the other state.
     */
    private fun bindThumb(item: FlowerCategoryDto, iv: ImageView, tvEmoji: TextView) {
        val url = item.imageUrl?.trim().orEmpty()
        val emoji = item.icon?.trim().orEmpty()
        if (url.isNotEmpty()) {
            tvEmoji.visibility = View.GONE
            iv.visibility = View.VISIBLE
            Coil.imageLoader(iv.context).enqueue(
                ImageRequest.Builder(iv.context).data(url).target(iv).listener(
                    onError = { _, _ ->
                        iv.visibility = View.GONE
                        tvEmoji.visibility = View.VISIBLE
                        tvEmoji.text = emoji.ifEmpty { "🌿" }
                    },
                ).build(),
            )
        } else {
            iv.visibility = View.GONE
            tvEmoji.visibility = View.VISIBLE
            tvEmoji.text = emoji.ifEmpty { "🌿" }
        }
    }

    companion object {
        /**
         * String sentinel for the All chip, since chip values are non-null Strings; bindTypeChips
         * maps it to and from a null selectedType.
         */
        private const val TYPE_ALL = "__all__"
    }

    /**
     * Display model for LabelAdapter cells. The key is passed back on click, and the extra text
     * takes priority over the count on the second line.
     */
    private data class LabelCount(
        val key: String,
        val label: String,
        val count: Int,
        val extra: String = "",
    )

    /**
     * Generic label grid used for the month cells. A cell whose key equals selectedKey gets the
     * selected background, and every other cell gets the card background.
     */
    private inner class LabelAdapter(
        private val layout: Int,
        private val items: List<LabelCount>,
        private val selectedKey: String?,
        private val onClick: (String) -> Unit,
    ) : RecyclerView.Adapter<LabelAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Falls back to the item view itself when the layout has no view with the root id, so
             * the background always has a target.
             */
            val root = v.findViewById<View>(R.id.root) ?: v
            val name: TextView = v.findViewById(R.id.tv_name)
            val meta: TextView? = v.findViewById(R.id.tv_meta)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(layoutInflater.inflate(layout, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.name.text = item.label
            // The second line prefers the extra text, then a formatted count when it is above
            // zero. Otherwise it is empty and the meta view is hidden.
            val line2 = when {
                item.extra.isNotBlank() -> item.extra
                item.count > 0 -> getString(R.string.baodian_count_fmt, item.count)
                else -> ""
            }
            holder.meta?.text = line2
            holder.meta?.visibility = if (line2.isNotEmpty()) View.VISIBLE else View.GONE
            val sel = item.key == selectedKey
            holder.root.setBackgroundResource(
                if (sel) R.drawable.bg_chip_selected else R.drawable.bg_card_rounded,
            )
            holder.itemView.setOnClickListener { onClick(item.key) }
        }

        override fun getItemCount() = items.size
    }

    /**
     * List of care or wiki categories. Each row shows the name, the parent type label and a
     * thumbnail, and passes the whole DTO to the click handler.
     */
    private inner class PlantAdapter(
        private val layout: Int,
        private val items: List<FlowerCategoryDto>,
        private val onClick: (FlowerCategoryDto) -> Unit,
    ) : RecyclerView.Adapter<PlantAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val iv: ImageView? = v.findViewById(R.id.iv_icon)
            val emoji: TextView? = v.findViewById(R.id.tv_icon_emoji)
            val name: TextView = v.findViewById(R.id.tv_name)
            val meta: TextView? = v.findViewById(R.id.tv_meta)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(layoutInflater.inflate(layout, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            holder.meta?.text = CareParentTypeLabels.label(item.parentTypeValue)
            // The thumbnail is bound only when the row layout has both the image view and the
            // emoji view.
            holder.iv?.let { iv -> holder.emoji?.let { e -> bindThumb(item, iv, e) } }
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount() = items.size
    }
}

/*
 * Shows the user's plants as a searchable, filterable list grouped by first tag, with a health
 * summary bar above it. onViewCreated wires the views and collects repository flows while the view
 * is STARTED; each emission stores the full plant list in allPlants, redraws the health bar and
 * calls rebuildGroupedList. Search text, filter chips and header taps each change one piece of
 * fragment state (searchQuery, selectedFilter, collapsedGroups) and then rebuild every row from
 * allPlants, so the list is always derived from these fields, never edited in place. The nested
 * adapter draws header and plant rows and reports taps back through three callbacks.
 */
package com.example.androidemptyproject.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.mine.GreenhousePassportActivity
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.CareScheduleHelper
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.PlantWaterHelper
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DiscoverFragment : Fragment() {

    private lateinit var localRepo: LocalDataRepository
    private lateinit var gardenApi: GardenLocalApi
    private lateinit var rv: RecyclerView
    private lateinit var emptyPlants: View
    private lateinit var chipRow: LinearLayout
    private lateinit var etSearch: EditText

    /**
     * Latest unfiltered list from the repository. It starts empty, so a rebuild before the first
     * emission shows the empty state.
     */
    private var allPlants: List<PlantEntity> = emptyList()
    private var selectedFilter: String = FILTER_ALL
    private var searchQuery: String = ""
    /**
     * Holds titles of collapsed groups, matching the tag or ungrouped label used as the group key.
     * It lives only in this fragment instance and is not written to savedInstanceState.
     */
    private val collapsedGroups = HashSet<String>()

    /**
     * The adapter is built when the fragment is constructed, attached to each new view and detached
     * in onDestroyView. Its lambdas only call requireContext or viewLifecycleOwner when a row is
     * tapped, which happens after the view exists.
     */
    private val groupedAdapter = GroupedPlantAdapter(
        onToggleGroup = { title ->
            if (title in collapsedGroups) collapsedGroups.remove(title) else collapsedGroups.add(title)
            rebuildGroupedList()
        },
        onOpenPlant = { id -> startActivity(PlantDetailActivity.intent(requireContext(), id)) },
        onQuickWater = { plant ->
            viewLifecycleOwner.lifecycleScope.launch {
                // The order is to record the watering, clear the plant's DewSkipStore entry, then
                // toast. The row itself is not updated here; it changes only when the repository
                // flow emits the new plant data. Because the work is launched in the view's
                // lifecycle scope, it is cancelled if the view is destroyed first.
                gardenApi.recordWater(plant.id)
                DewSkipStore.clear(plant.id)
                Toast.makeText(requireContext(), R.string.discover_water_done, Toast.LENGTH_SHORT).show()
            }
        },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_discover, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh repository and API object are made for each view, so observers never outlive it.
        localRepo = LocalDataRepository(requireContext())
        gardenApi = GardenLocalApi(requireContext())

        rv = view.findViewById(R.id.rv_plants)
        emptyPlants = view.findViewById(R.id.empty_plants)
        chipRow = view.findViewById(R.id.chip_filter_row)
        etSearch = view.findViewById(R.id.et_search)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = groupedAdapter

        view.findViewById<View>(R.id.btn_passport).setOnClickListener {
            startActivity(Intent(requireContext(), GreenhousePassportActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_add).setOnClickListener { openAddPlant() }
        view.findViewById<View>(R.id.btn_add_empty).setOnClickListener { openAddPlant() }
        // Every keystroke rebuilds the list. The query is trimmed, so " fern " matches like
        // "fern", and whitespace-only text turns search off.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchQuery = s?.toString()?.trim().orEmpty()
                rebuildGroupedList()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Chips are built before any data arrives, so the filter row shows even while the list is
        // empty.
        rebuildFilterChips()

        // repeatOnLifecycle stops collecting when the view drops below STARTED and restarts on
        // return. combine waits until every source has emitted once, then emits again on any
        // change.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The four counts are packed in the order total, healthy, dormant, sick, and the
                // collect block below reads them by index in that same order.
                combine(
                    localRepo.observePlantCount(),
                    localRepo.observeHealthyCount(),
                    localRepo.observeDormantCount(),
                    localRepo.observeSickCount(),
                ) { total, healthy, dormant, sick ->
                    intArrayOf(total, healthy, dormant, sick)
                }.combine(localRepo.observePlants()) { stats, plants ->
                    stats to plants
                }.collect { (stats, plants) ->
                    allPlants = plants
                    bindHealthBar(view, stats[0], stats[1], stats[2], stats[3])
                    rebuildGroupedList()
                }
            }
        }
    }

    /** Detaches the fragment-scoped adapter, so it does not keep the destroyed view tree alive. */
    override fun onDestroyView() {
        rv.adapter = null
        super.onDestroyView()
    }

    /**
     * Hides the card when there are no plants. Otherwise it writes counts plus percentages and
     * sizes the three bar segments by raw counts.
     */
    private fun bindHealthBar(view: View, total: Int, healthy: Int, dormant: Int, sick: Int) {
        val card = view.findViewById<View>(R.id.card_health_bar)
        card.visibility = if (total > 0) View.VISIBLE else View.GONE
        val tvSummary = view.findViewById<TextView>(R.id.tv_health_summary)
        // Returning here avoids dividing by zero; the segment views keep whatever weights they had
        // before.
        if (total == 0) {
            tvSummary.text = ""
            return
        }
        // Percentages are truncated, and sick takes the remainder so the three add to 100. For
        // total 3 with 1/1/1, this gives 33%, 33% and 34%. coerceAtLeast keeps sick at 0 if
        // healthy plus dormant ever exceed total.
        val pctHealthy = (healthy / total.toFloat() * 100).toInt()
        val pctDormant = (dormant / total.toFloat() * 100).toInt()
        val pctSick = (100 - pctHealthy - pctDormant).coerceAtLeast(0)
        tvSummary.text = getString(R.string.discover_health_summary_fmt, healthy, dormant, sick) +
            " (${pctHealthy}%/${pctDormant}%/${pctSick}%)"
        setWeight(view.findViewById(R.id.seg_healthy), healthy)
        setWeight(view.findViewById(R.id.seg_dormant), dormant)
        setWeight(view.findViewById(R.id.seg_sick), sick)
    }

    /**
     * Assumes the segment's parent is a horizontal LinearLayout. Counts used as weights make
     * widths proportional: 6/3/1 gives 60%, 30% and 10%. A zero count hides its segment.
     */
    private fun setWeight(v: View, count: Int) {
        v.layoutParams = (v.layoutParams as LinearLayout.LayoutParams).apply {
            weight = count.toFloat()
        }
        v.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * The whole row is recreated on each selection, which is how the selected styling moves to the
     * tapped chip.
     */
    private fun rebuildFilterChips() {
        chipRow.removeAllViews()
        val filters = listOf(
            FILTER_ALL to getString(R.string.plants_filter_all),
            PlantEntity.STATUS_HEALTHY to getString(R.string.stat_healthy),
            PlantEntity.STATUS_DORMANT to getString(R.string.stat_dormant),
            PlantEntity.STATUS_SICK to getString(R.string.stat_sick),
            FILTER_DUE to getString(R.string.discover_filter_due),
        )
        for ((code, label) in filters) {
            val ctx = requireContext()
            // The middle three codes are compared directly with PlantEntity.status in
            // rebuildGroupedList.
            val selected = selectedFilter == code
            val chip = TextView(ctx).apply {
                text = label
                textSize = 13f
                // Padding, margin, corner radius and stroke are raw pixels, not dp.
                setPadding(26, 12, 26, 12)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = 10 }
                background = GradientDrawable().apply {
                    cornerRadius = 32f
                    setColor(
                        ContextCompat.getColor(
                            ctx,
                            if (selected) R.color.chip_bg_selected else R.color.chip_unselected_bg,
                        ),
                    )
                    setStroke(
                        2,
                        ContextCompat.getColor(
                            ctx,
                            if (selected) R.color.brand_primary else R.color.hairline_divider,
                        ),
                    )
                }
                setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (selected) R.color.leaf_dark else R.color.text_dark,
                    ),
                )
            }
            // The filter is set first, so both rebuilds see the new value.
            chip.setOnClickListener {
                selectedFilter = code
                rebuildFilterChips()
                rebuildGroupedList()
            }
            chipRow.addView(chip)
        }
    }

    /**
     * Applies search and filter to allPlants, groups the result, and flattens it into header and
     * plant rows for the adapter.
     */
    private fun rebuildGroupedList() {
        // Search is a case-insensitive substring match against the name, the raw tags string or
        // soilType. A plant passes if any of the three matches.
        val filtered = allPlants.filter { p ->
            val passSearch = searchQuery.isEmpty() ||
                p.name.contains(searchQuery, ignoreCase = true) ||
                p.tags.contains(searchQuery, ignoreCase = true) ||
                p.soilType.contains(searchQuery, ignoreCase = true)
            val passFilter = when (selectedFilter) {
                FILTER_ALL -> true
                // "due" uses PlantWaterHelper.isWaterDue; any other code must equal the plant's
                // status string exactly.
                FILTER_DUE -> PlantWaterHelper.isWaterDue(p)
                else -> p.status == selectedFilter
            }
            passSearch && passFilter
        }

        val ungrouped = getString(R.string.discover_group_ungrouped)
        // groupBy keeps groups in the order their first plant appears, and keeps plant order
        // inside each group. A plant tagged fern and indoor goes only under "fern"; plants with no
        // tags go under the localized ungrouped label.
        val grouped = filtered
            .groupBy { it.tagList().firstOrNull() ?: ungrouped }

        val rows = buildList {
            for ((tag, list) in grouped) {
                // A collapsed group still adds its header, and that header's count is the number
                // of filtered plants in it.
                val collapsed = tag in collapsedGroups
                add(ListItem.Header(tag, list.size, collapsed))
                if (!collapsed) list.forEach { add(ListItem.PlantRow(it)) }
            }
        }

        groupedAdapter.submit(rows)
        // Empty means no plant passed search and filter. If every group is collapsed, the header
        // rows remain, so the list stays visible.
        val isEmpty = rows.isEmpty()
        emptyPlants.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rv.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun openAddPlant() {
        startActivity(Intent(requireContext(), AddPlantActivity::class.java))
    }

    private sealed class ListItem {
        data class Header(val title: String, val count: Int, val collapsed: Boolean) : ListItem()
        data class PlantRow(val plant: PlantEntity) : ListItem()
    }

    /**
     * Draws two row kinds from one flat list; the item's sealed subtype decides the view type.
     */
    private class GroupedPlantAdapter(
        private val onToggleGroup: (String) -> Unit,
        private val onOpenPlant: (Long) -> Unit,
        private val onQuickWater: (PlantEntity) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<ListItem> = emptyList()

        companion object {
            private const val TYPE_HEADER = 0
            private const val TYPE_PLANT = 1
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submit(newItems: List<ListItem>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int =
            when (items[position]) {
                is ListItem.Header -> TYPE_HEADER
                is ListItem.PlantRow -> TYPE_PLANT
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_HEADER) {
                HeaderVH(inflater.inflate(R.layout.item_discover_group_header, parent, false))
            } else {
                PlantVH(inflater.inflate(R.layout.item_discover_plant_row, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is ListItem.Header -> {
                    holder as HeaderVH
                    // The header text combines the group title and its plant count through the
                    // format string.
                    holder.title.text =
                        holder.itemView.context.getString(
                            R.string.discover_group_count_fmt,
                            item.title,
                            item.count,
                        )
                    holder.arrow.text = if (item.collapsed) "▸" else "▾"
                    // Listeners are set on every bind because holders are recycled across items;
                    // each tap passes this item's title.
                    holder.itemView.setOnClickListener { onToggleGroup(item.title) }
                }
                is ListItem.PlantRow -> {
                    holder as PlantVH
                    val p = item.plant
                    val ctx = holder.itemView.context
                    holder.name.text = p.name
                    holder.dot.backgroundTintList =
                        ContextCompat.getColorStateList(ctx, PlantDisplayHelper.statusDotColorRes(p.status))
                    holder.badges.text =
                        "${ctx.getString(R.string.plants_interval_days, p.waterIntervalDays)} · " +
                            p.soilType.ifBlank { ctx.getString(R.string.discover_soil_default) }
                    val due = PlantWaterHelper.isWaterDue(p)
                    val days = CareScheduleHelper.daysUntilWater(p)
                    // Three cases. If the plant is due and daysUntilWater is 0, it shows due
                    // today. If it is due with any other day value, it shows overdue. If it is not
                    // due, it shows the next-water text with the day count, for example 3.
                    holder.countdown.text =
                        if (due && days == 0) ctx.getString(R.string.plant_detail_water_due)
                        else if (due) ctx.getString(R.string.plant_detail_water_overdue)
                        else ctx.getString(R.string.plant_detail_next_water, days)

                    // A null or empty coverUri cancels any cover still loading into this holder and
                    // goes straight to the fallback image, and the same image serves as Coil's
                    // placeholder while a real cover loads.
                    if (!p.coverUri.isNullOrEmpty()) {
                        holder.cover.load(p.coverUri) {
                            crossfade(true)
                            placeholder(R.drawable.img_plant_hero_fallback)
                        }
                    } else {
                        holder.cover.dispose()
                        holder.cover.setImageResource(R.drawable.img_plant_hero_fallback)
                    }

                    // The callbacks capture this bind's plant, so a recycled holder always acts on
                    // the plant it currently shows.
                    holder.btnWater.setOnClickListener { onQuickWater(p) }
                    holder.itemView.setOnClickListener { onOpenPlant(p.id) }
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * View lookups are done once per inflated row rather than on every bind.
         */
        class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_group_title)
            val arrow: TextView = v.findViewById(R.id.tv_group_arrow)
        }
        class PlantVH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.iv_cover)
            val dot: View = v.findViewById(R.id.dot_status)
            val name: TextView = v.findViewById(R.id.tv_name)
            val badges: TextView = v.findViewById(R.id.tv_badges)
            val countdown: TextView = v.findViewById(R.id.tv_countdown)
            val btnWater: TextView = v.findViewById(R.id.btn_quick_water)
        }
    }

    companion object {
        /**
         * These share the selectedFilter field with the status codes, so they must not equal any
         * value PlantEntity.status can take.
         */
        private const val FILTER_ALL = "all"
        private const val FILTER_DUE = "due"
    }
}

/*
 * Drives the home screen: a watering queue with progress, a greenhouse score card, tool shortcuts,
 * a next-bloom countdown and a diary feed filtered by chips. onViewCreated finds the views and
 * starts three flow collectors that run only while the view is at least STARTED. Plant emissions,
 * onResume and swipe-to-refresh all call refreshBoard, which reloads plants and watering state and
 * ends by redrawing the feed. Diary emissions go into latestDiaries, and the filter chips re-run
 * bindObserveList on that cached list. The feed also shares plantNames (filled by refreshBoard)
 * and filter.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.Coil
import coil.request.ImageRequest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.DewCareActivity
import com.example.androidemptyproject.ui.diary.DiaryDetailActivity
import com.example.androidemptyproject.ui.diary.GrowthCompareActivity
import com.example.androidemptyproject.ui.diary.LeafClinicActivity
import com.example.androidemptyproject.ui.diary.ObserveChips
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.env.GreenhouseEnvLabActivity
import com.example.androidemptyproject.ui.mine.GreenhousePassportActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.PlantWaterHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    private lateinit var localRepo: LocalDataRepository
    private lateinit var garden: GardenLocalApi
    private lateinit var rv: RecyclerView
    private lateinit var empty: View
    private lateinit var filterRow: LinearLayout
    private lateinit var queueContainer: LinearLayout

    /**
     * Last diary list from the flow, kept so a chip change can re-filter without querying again.
     */
    private var latestDiaries: List<DiaryEntity> = emptyList()
    /**
     * Plant id to name, rebuilt on every refreshBoard; until the first refresh finishes, diary
     * rows show no plant label.
     */
    private var plantNames: Map<Long, String> = emptyMap()
    /**
     * Holds FILTER_ALL, FILTER_MONTH or a phenology key such as "bud", matching the chip keys in
     * bindFilters.
     */
    private var filter: String = FILTER_ALL

    /**
     * One formatter is handed to every adapter; it renders, for example, "03-07 14:05".
     */
    private val dateFmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        localRepo = LocalDataRepository(requireContext())
        garden = GardenLocalApi(requireContext())

        rv = view.findViewById(R.id.rv_feed)
        empty = view.findViewById(R.id.empty_observe)
        filterRow = view.findViewById(R.id.filter_row)
        queueContainer = view.findViewById(R.id.layout_care_queue)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe)

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.isNestedScrollingEnabled = false

        swipe.setColorSchemeResources(R.color.brand_primary)
        // refreshBoard only launches a coroutine, so the spinner is hidden right away rather than
        // when the reload finishes.
        swipe.setOnRefreshListener {
            refreshBoard()
            bindObserveList()
            swipe.isRefreshing = false
        }

        view.findViewById<View>(R.id.btn_passport).setOnClickListener {
            startActivity(Intent(requireContext(), GreenhousePassportActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_hero_env_lab).setOnClickListener {
            startActivity(GreenhouseEnvLabActivity.intent(requireContext()))
        }

        bindTool(
            view.findViewById(R.id.tool_dew),
            R.drawable.img_tool_dew,
            R.string.tool_dew_title,
            R.string.tool_dew_sub
        ) {
            startActivity(Intent(requireContext(), DewCareActivity::class.java))
        }
        bindTool(
            view.findViewById(R.id.tool_leaf),
            R.drawable.img_tool_leaf,
            R.string.tool_leaf_title,
            R.string.tool_leaf_sub
        ) {
            startActivity(Intent(requireContext(), LeafClinicActivity::class.java))
        }
        bindTool(
            view.findViewById(R.id.tool_bloom),
            R.drawable.img_tool_bloom,
            R.string.tool_bloom_title,
            R.string.tool_bloom_sub
        ) {
            startActivity(Intent(requireContext(), BloomPlanActivity::class.java))
        }
        bindTool(
            view.findViewById(R.id.tool_compare),
            R.drawable.img_tool_compare,
            R.string.tool_compare_title,
            R.string.tool_compare_sub
        ) {
            startActivity(Intent(requireContext(), GrowthCompareActivity::class.java))
        }
        view.findViewById<TextView>(R.id.btn_dew_go).setOnClickListener {
            startActivity(Intent(requireContext(), DewCareActivity::class.java))
        }

        view.findViewById<FloatingActionButton>(R.id.fab_compose).setOnClickListener {
            openWrite()
        }
        view.findViewById<TextView>(R.id.btn_empty_write).setOnClickListener { openWrite() }

        bindFilters()

        // collect suspends, so each flow gets its own child coroutine and none blocks the others;
        // all three are cancelled on stop and restarted on start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    localRepo.observeLatestEnvRecord().collect { bindEnvHeroScore(it) }
                }
                launch {
                    // The emitted list is ignored; any plant change just triggers a full reload
                    // through garden.
                    localRepo.observePlants().collect { refreshBoard() }
                }
                launch {
                    localRepo.observeDiaries().collect {
                        latestDiaries = it
                        bindObserveList()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Watering records and DewSkipStore are not among the observed flows, so coming back from
        // another screen reloads the board. The check skips the call if onViewCreated has not yet
        // set localRepo.
        if (::localRepo.isInitialized) refreshBoard()
    }

    private fun openWrite() {
        startActivity(WriteDiaryActivity.intent(requireContext()))
    }

    private fun bindEnvHeroScore(latestEnv: GreenhouseEnvEntity?) {
        // Returns quietly if the view is already gone when an emission arrives.
        val tv = view?.findViewById<TextView>(R.id.tv_hero_env_score) ?: return
        tv.text = if (latestEnv == null) {
            getString(R.string.home_hero_score_empty)
        } else {
            // When no target plant name is set, the room orientation is shown in its place.
            val plant = latestEnv.targetPlantName.ifBlank { latestEnv.roomOrientation }
            getString(
                R.string.home_hero_score_fmt,
                latestEnv.adaptationScore,
                plant
            )
        }
    }

    /**
     * root must contain iv_tool, tv_tool_title and tv_tool_sub; the click goes on the whole card.
     */
    private fun bindTool(root: View, img: Int, title: Int, sub: Int, onClick: () -> Unit) {
        root.findViewById<ImageView>(R.id.iv_tool).setImageResource(img)
        root.findViewById<TextView>(R.id.tv_tool_title).setText(title)
        root.findViewById<TextView>(R.id.tv_tool_sub).setText(sub)
        root.setOnClickListener { onClick() }
    }

    /**
     * Every chip is rebuilt on each tap, so the old selection clears and the new one is drawn as
     * selected before the feed is filtered again.
     */
    private fun bindFilters() {
        val items = listOf(
            FILTER_ALL to getString(R.string.filter_all),
            "bud" to getString(R.string.pheno_bud),
            "bloom" to getString(R.string.pheno_bloom),
            "pest" to getString(R.string.pheno_pest),
            FILTER_MONTH to getString(R.string.filter_month)
        )
        filterRow.removeAllViews()
        items.forEach { (key, label) ->
            filterRow.addView(
                ObserveChips.textChip(requireContext(), label, filter == key) {
                    filter = key
                    bindFilters()
                    bindObserveList()
                }
            )
        }
    }

    /**
     * Loads plants and today's watered ids, then splits them into the full due set and the pending
     * set. From these it fills the hero count, the solar-term line, the progress bar and the
     * queue, then the next-bloom countdown, and finally redraws the feed.
     */
    private fun refreshBoard() {
        viewLifecycleOwner.lifecycleScope.launch {
            val plants = garden.fetchPlants()
            plantNames = plants.associate { it.id to it.name }
            val watered = garden.todayWateredPlantIds()
            // Everything on today's queue, including plants already watered today
            val dueAll = plants.filter {
                // A plant watered today stays in the set even if it is skipped or no longer due,
                // so it counts as done in the progress.
                it.id in watered ||
                    (!DewSkipStore.isSkipped(it.id) && PlantWaterHelper.isWaterDue(it))
            }
            // Plants still waiting to be watered today
            val pending = plants.filter {
                // A skipped plant is left out entirely, both here and from dueAll unless it was
                // already watered.
                !DewSkipStore.isSkipped(it.id) && it.id !in watered && PlantWaterHelper.isWaterDue(it)
            }
            // If the view has gone while fetching, the rest of the update is dropped.
            val dueTv = view?.findViewById<TextView>(R.id.tv_hero_due) ?: return@launch
            dueTv.text =
                if (pending.isEmpty()) {
                    getString(R.string.home_hero_due_clear)
                } else {
                    getString(R.string.home_hero_due_fmt, pending.size)
                }

            val term = SolarTermTips.currentTerm()
            view?.findViewById<TextView>(R.id.tv_hero_solar)?.text =
                "${term.name} · ${term.flowerQuote}"

            // Example: 5 plants in dueAll, 2 of them watered, gives pending 3, total 5, done 2 and
            // pct 40. With nothing due, total is 0 and the bar shows 100.
            val total = dueAll.size.coerceAtLeast(pending.size)
            val done = (total - pending.size).coerceAtLeast(0)
            val pct = if (total == 0) 100 else (done.toFloat() / total * 100).toInt()
            view?.findViewById<ProgressBar>(R.id.progress_queue)?.progress = pct
            view?.findViewById<TextView>(R.id.tv_queue_progress)?.text =
                getString(R.string.home_queue_progress_fmt, done, total)

            bindCareQueue(pending)

            // Picks the plan with the earliest targetMillis among plans whose current stage is not
            // yet in their checked list.
            val nextBloom = localRepo.allBloomPlans()
                .filter { it.checkedList().contains(it.stage).not() }
                .minByOrNull { it.targetMillis }
            val bloomTv = view?.findViewById<TextView>(R.id.tv_dew_bloom)
            if (nextBloom == null) {
                bloomTv?.setText(R.string.dew_board_no_bloom)
            } else {
                // The day count is taken from local midnight and truncated. A target 36 hours
                // after midnight gives 1; a past target gives a negative value, which is shown as
                // 0.
                val days = TimeUnit.MILLISECONDS.toDays(
                    nextBloom.targetMillis - startOfToday()
                ).toInt()
                bloomTv?.text = getString(R.string.dew_board_next_bloom, days.coerceAtLeast(0), nextBloom.title)
            }
            // Redrawn here because plantNames was just rebuilt, so the diary rows pick up current
            // plant names.
            bindObserveList()
        }
    }

    private fun bindCareQueue(due: List<PlantEntity>) {
        // Guards a call made before onViewCreated has found the container.
        if (!::queueContainer.isInitialized) return
        queueContainer.removeAllViews()
        val empty = view?.findViewById<View>(R.id.tv_queue_empty)
        if (due.isEmpty()) {
            empty?.isVisible = true
            return
        }
        empty?.isVisible = false
        // Only the first four pending plants get rows, while the hero count and progress still
        // count all of them.
        due.take(4).forEach { plant ->
            val item = layoutInflater.inflate(R.layout.item_home_care_queue, queueContainer, false)
            item.findViewById<TextView>(R.id.tv_plant_name).text = plant.name
            val soil = plant.soilType.ifBlank { getString(R.string.discover_soil_default) }
            item.findViewById<TextView>(R.id.tv_plant_meta).text =
                "每 ${plant.waterIntervalDays} 天 · $soil"
            item.setOnClickListener {
                startActivity(PlantDetailActivity.intent(requireContext(), plant.id))
            }
            item.findViewById<View>(R.id.btn_water).setOnClickListener {
                viewLifecycleOwner.lifecycleScope.launch {
                    // Records today's watering and clears any skip for the plant; the refresh then
                    // moves it from pending to done.
                    garden.recordWater(plant.id)
                    DewSkipStore.clear(plant.id)
                    Toast.makeText(requireContext(), R.string.dew_care_done_toast, Toast.LENGTH_SHORT).show()
                    refreshBoard()
                }
            }
            item.findViewById<View>(R.id.btn_skip).setOnClickListener {
                // The skip is written synchronously, so the refresh that follows already drops the
                // plant from the queue.
                DewSkipStore.skipOneDay(plant.id)
                Toast.makeText(requireContext(), R.string.dew_care_skip_toast, Toast.LENGTH_SHORT).show()
                refreshBoard()
            }
            queueContainer.addView(item)
        }
    }

    /**
     * Midnight today in the device's default time zone, used as the base for the bloom day count.
     */
    private fun startOfToday(): Long {
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private fun bindObserveList() {
        if (!::rv.isInitialized) return
        // Same midnight rounding, but on the first day of the current month, giving the cutoff for
        // the month filter.
        val cal = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val monthStart = cal.timeInMillis

        // Any key other than the two constants is compared with the diary's phenology, so "bloom"
        // keeps only diaries whose phenology equals "bloom".
        val items = latestDiaries.filter { e ->
            when (filter) {
                FILTER_ALL -> true
                FILTER_MONTH -> e.createdAt >= monthStart
                else -> e.phenology == filter
            }
        }

        empty.isVisible = items.isEmpty()
        rv.isVisible = items.isNotEmpty()
        if (items.isEmpty()) {
            // Clearing the adapter when nothing matches leaves no stale rows behind the hidden
            // list.
            rv.adapter = null
            return
        }

        // A new adapter is built on every call, so the whole list rebinds with the current
        // plantNames and filter.
        rv.adapter = DiaryAdapter(items, plantNames, dateFmt) { diary ->
            DiaryDetailActivity.start(requireContext(), diary.id)
        }
    }

    /**
     * Read-only adapter over a fixed list; it takes a snapshot of the names map and reports taps
     * through onClick.
     */
    private class DiaryAdapter(
        private val items: List<DiaryEntity>,
        private val plantNames: Map<Long, String>,
        private val dateFmt: SimpleDateFormat,
        private val onClick: (DiaryEntity) -> Unit
    ) : RecyclerView.Adapter<DiaryAdapter.VH>() {

        /**
         * Looks up the row's views once, when the holder is created.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_title)
            val cover: ImageView = v.findViewById(R.id.iv_cover)
            val author: TextView = v.findViewById(R.id.tv_author)
            val pheno: TextView = v.findViewById(R.id.tv_pheno)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_diary_observe, parent, false)
            )

        override fun onBindViewHolder(holder: VH, position: Int) {
            val d = items[position]
            holder.title.text = d.title
            // Left blank when the plant id is not in the map, for example before the first board
            // refresh.
            val plantLabel = plantNames[d.plantId].orEmpty()
            // Only the first line of the content is shown; empty content gives an empty string.
            val body = d.content.lineSequence().firstOrNull().orEmpty()
            // Blank parts are dropped before joining, so a diary with no plant and no body shows
            // just "03-07 14:05", and a full one shows "03-07 14:05 · name · first line".
            holder.author.text = listOf(
                dateFmt.format(Date(d.createdAt)),
                plantLabel,
                body
            ).filter { it.isNotBlank() }.joinToString(" · ")

            // Hides the phenology tag when the diary has none, so recycled rows do not keep an old
            // label.
            if (d.phenology.isNotBlank()) {
                holder.pheno.isVisible = true
                holder.pheno.setText(DiaryPhenology.labelRes(d.phenology))
            } else {
                holder.pheno.isVisible = false
            }

            // The cover is loaded asynchronously by Coil straight into the ImageView and is hidden
            // when there is no image URI.
            if (!d.imageUri.isNullOrBlank()) {
                holder.cover.isVisible = true
                val cover = holder.cover
                Coil.imageLoader(cover.context).enqueue(
                    ImageRequest.Builder(cover.context).data(d.imageUri).target(cover).build()
                )
            } else {
                holder.cover.isVisible = false
            }
            holder.itemView.setOnClickListener { onClick(d) }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        /**
         * These keys share the filter field with the phenology keys, so they must differ from
         * every phenology value.
         */
        private const val FILTER_ALL = "all"
        private const val FILTER_MONTH = "month"
    }
}

/*
 * Shows a profile screen over local greenhouse data: a header that follows login state, three stat
 * tiles with a level badge, a daily check-in card and bottom sheet, a message summary and the
 * first five plants. Data arrives by two paths. A combined flow of four repository streams sets
 * plantCount and monthCare, the plant list and the environment record count while the activity is
 * STARTED. refreshAll reads streak and login state from prefs on create, on resume, after login
 * returns and after a check-in. Both paths end in updateStats, which derives the level from the
 * three cached fields.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.dispose
import coil.load

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.MineLevelHelper
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.env.GreenhouseEnvLabActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.CheckInDayUi
import com.example.androidemptyproject.util.FeaturePrefs
import com.example.androidemptyproject.util.SystemBars
import com.example.androidemptyproject.util.UserPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** 温室通行证：不强制登录 */
class GreenhousePassportActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener, collector or summary coroutine can use it.
     */
    private lateinit var localRepo: LocalDataRepository
    private lateinit var garden: GardenLocalApi
    /**
     * Cached so updateStats can mix values from both sources: the flow writes plantCount and
     * monthCare, prefs reads write streak. All are zero until their first read.
     */
    private var plantCount = 0
    private var monthCare = 0
    private var streak = 0
    /** The running message summary; a newer one cancels it, so a stale total never lands last. */
    private var summaryJob: Job? = null
    /**
     * Built at construction; the lambda opens the detail screen for the clicked plant's id and
     * runs only on a click, after the activity exists.
     */
    private val plantAdapter = PassportPlantAdapter { id ->
        startActivity(PlantDetailActivity.intent(this, id))
    }

    /**
     * One emission of the combined flow; plants is already cut to at most five entries.
     */
    private data class PassportUiData(
        val count: Int,
        val care: Int,
        val plants: List<PlantEntity>,
        val envCount: Int,
    )

    /**
     * Registered as a field so it exists before the activity starts. The result is ignored: any
     * return from login refreshes the header and stats.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        refreshAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_greenhouse_passport)
        SystemBars.applySystemBarInsets(findViewById(R.id.banner_top_bar), top = true, horizontal = true)
        localRepo = LocalDataRepository(this)
        garden = GardenLocalApi(this)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_settings).setOnClickListener {
            startActivity(Intent(this, MineSettingsActivity::class.java))
        }
        findViewById<View>(R.id.row_account_settings).setOnClickListener {
            startActivity(Intent(this, MineSettingsActivity::class.java))
        }
        // Opens settings when logged in and login otherwise; its label is switched to match in
        // refreshHeader.
        findViewById<View>(R.id.btn_optional_login).setOnClickListener {
            if (UserPrefs.isLoggedIn) {
                startActivity(Intent(this, MineSettingsActivity::class.java))
            } else {
                loginLauncher.launch(Intent(this, LoginActivity::class.java))
            }
        }
        // Does nothing once logged in.
        findViewById<View>(R.id.row_identity).setOnClickListener {
            if (!UserPrefs.isLoggedIn) {
                loginLauncher.launch(Intent(this, LoginActivity::class.java))
            }
        }
        findViewById<View>(R.id.card_checkin).setOnClickListener { showCheckInDialog() }
        findViewById<View>(R.id.btn_checkin).setOnClickListener { showCheckInDialog() }
        findViewById<View>(R.id.row_env_lab).setOnClickListener {
            startActivity(GreenhouseEnvLabActivity.intent(this))
        }
        findViewById<View>(R.id.row_messages).setOnClickListener {
            startActivity(Intent(this, MessagesActivity::class.java))
        }
        findViewById<View>(R.id.btn_quick_add).setOnClickListener {
            startActivity(Intent(this, AddPlantActivity::class.java))
        }

        findViewById<RecyclerView>(R.id.rv_passport_plants).apply {
            layoutManager = LinearLayoutManager(this@GreenhousePassportActivity)
            adapter = plantAdapter
            // Keeps the list out of nested scrolling with its parents.
            isNestedScrollingEnabled = false
        }

        // Labels are set once; only the streak tile gets a click action, which opens the check-in
        // sheet.
        bindStatTile(findViewById(R.id.stat_plants), getString(R.string.mine_stat_plants))
        bindStatTile(findViewById(R.id.stat_care), getString(R.string.mine_stat_month_care))
        bindStatTile(findViewById(R.id.stat_streak), getString(R.string.mine_stat_checkin)) {
            showCheckInDialog()
        }

        lifecycleScope.launch {
            // Collection is cancelled on stop and restarted on start. combine emits only after all
            // four streams have produced a value, then again whenever any of them changes.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                combine(
                    localRepo.observePlantCount(),
                    localRepo.observeMonthCareCount(),
                    localRepo.observePlants(),
                    localRepo.observeEnvRecords(),
                ) { count, care, plants, envs ->
                    PassportUiData(count, care, plants.take(5), envs.size)
                }.collect { data ->
                    plantCount = data.count
                    monthCare = data.care
                    updateStats()
                    plantAdapter.submit(data.plants)
                    // The empty hint and the list are shown one at a time, both decided by the
                    // same truncated list.
                    findViewById<View>(R.id.tv_plants_empty).visibility = if (data.plants.isEmpty()) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.rv_passport_plants).visibility = if (data.plants.isEmpty()) View.GONE else View.VISIBLE
                    // Each emission starts a separate summary computation with the latest
                    // environment record count.
                    refreshMessageSummary(data.envCount)
                }
            }
        }
        // Fills prefs-based views at once; onResume runs the same refresh again on first display.
        refreshAll()
    }

    /**
     * Prefs are not observed, so check-ins or login changes made on other screens show only
     * through this refresh.
     */
    override fun onResume() {
        super.onResume()
        refreshAll()
    }

    /**
     * Once today is checked in, the page button is disabled and restyled. Calling updateStats here
     * keeps the level in step with a new streak even when no flow emits.
     */
    private fun refreshAll() {
        streak = FeaturePrefs.getCheckInStreak()
        findViewById<TextView>(R.id.tv_checkin_streak).text =
            getString(R.string.mine_checkin_streak, streak)
        findViewById<TextView>(R.id.btn_checkin).apply {
            val done = FeaturePrefs.isCheckedInToday()
            isEnabled = !done
            setText(if (done) R.string.mine_checkin_today_done else R.string.mine_checkin_btn)
            setBackgroundResource(if (done) R.drawable.bg_btn_disabled else R.drawable.bg_primary_button)
        }
        refreshHeader()
        updateStats()
    }

    private fun refreshHeader() {
        val logged = UserPrefs.isLoggedIn
        findViewById<TextView>(R.id.tv_nickname).text = when {
            // A blank nickname falls back to the masked phone number; logged-out users see the
            // offline name.
            logged -> UserPrefs.getNickname().ifBlank { UserPrefs.maskPhone(UserPrefs.getUserPhone()) }
            else -> getString(R.string.passport_offline_name)
        }
        findViewById<TextView>(R.id.tv_account_hint).setText(
            if (logged) R.string.passport_logged_in_hint else R.string.passport_offline_hint,
        )
        findViewById<TextView>(R.id.btn_optional_login).setText(
            if (logged) R.string.mine_user_info else R.string.mine_login_now,
        )
        val avatarView = findViewById<ImageView>(R.id.iv_avatar)
        val uri = UserPrefs.getAvatar()
        // The avatar is fetched with Coil only for a logged-in user with a non-blank uri;
        // otherwise, and while loading, the level icon is shown.
        if (logged && uri.isNotBlank()) {
            avatarView.load(uri) {
                crossfade(true)
                placeholder(R.drawable.ic_mine_level)
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_mine_level)
        }
    }

    /**
     * Without onClick the tile gets no listener.
     */
    private fun bindStatTile(tile: View, label: String, onClick: (() -> Unit)? = null) {
        tile.findViewById<TextView>(R.id.tv_stat_label).text = label
        if (onClick != null) {
            tile.setOnClickListener { onClick() }
        }
    }

    private fun updateStats() {
        // The level is recomputed from whatever the three fields hold, so values from the two
        // paths can mix; before the first emission plantCount and monthCare are 0.
        val level = MineLevelHelper.computeLevel(streak, plantCount, monthCare)
        findViewById<TextView>(R.id.tv_level).text =
            getString(R.string.passport_level_badge, level)
        findViewById<TextView>(R.id.tv_achievement).text =
            getString(R.string.mine_achievement_fmt, monthCare)
        findViewById<View>(R.id.stat_plants).findViewById<TextView>(R.id.tv_stat_value).text = plantCount.toString()
        findViewById<View>(R.id.stat_care).findViewById<TextView>(R.id.tv_stat_value).text = monthCare.toString()
        findViewById<View>(R.id.stat_streak).findViewById<TextView>(R.id.tv_stat_value).text = streak.toString()
    }

    /**
     * The total adds overdue care items, bloom plans whose checked list lacks their current stage,
     * and environment records. For example 2 overdue, 1 such plan and 3 records give 6 and the
     * count format; a total of 0 shows the empty text.
     */
    private fun refreshMessageSummary(envCount: Int) {
        summaryJob?.cancel()
        summaryJob = lifecycleScope.launch {
            val careDue = garden.fetchOverdue().size
            val bloomReminders = localRepo.allBloomPlans().count { plan ->
                plan.checkedList().none { it == plan.stage }
            }
            val total = careDue + bloomReminders + envCount
            findViewById<TextView>(R.id.tv_messages_sub).text =
                if (total > 0) getString(R.string.passport_messages_sub_fmt, total)
                else getString(R.string.passport_messages_empty_sub)
        }
    }

    private fun showCheckInDialog() {
        // A new sheet and view are made on every open; none is kept between opens.
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_check_in, null)
        dialog.setContentView(view)
        bindDialog(view)
        dialog.show()
    }

    private fun bindDialog(view: View) {
        // The streak is read again here so the sheet matches prefs even when opened before any
        // refresh.
        streak = FeaturePrefs.getCheckInStreak()
        view.findViewById<TextView>(R.id.tv_dialog_sub).text =
            getString(R.string.mine_checkin_dialog_sub, streak)

        val row = view.findViewById<LinearLayout>(R.id.checkin_days_row)
        // Old cells are cleared first, so this method can run again on the same view without
        // piling up cells.
        row.removeAllViews()
        // One cell per day for the last seven days.
        FeaturePrefs.recentCheckInStatus(7).forEach { day ->
            row.addView(buildDayCell(row, day))
        }

        val btn = view.findViewById<TextView>(R.id.btn_dialog_checkin)
        val done = FeaturePrefs.isCheckedInToday()
        btn.text = getString(if (done) R.string.mine_checkin_today_done else R.string.mine_checkin_do_now)
        btn.isEnabled = !done
        btn.setBackgroundResource(if (done) R.drawable.bg_btn_disabled else R.drawable.bg_primary_button)
        btn.setOnClickListener {
            // A second guard against a double tap before the button is disabled.
            if (FeaturePrefs.isCheckedInToday()) return@setOnClickListener
            // performCheckIn returns the new streak, which is stored and shown in the toast.
            streak = FeaturePrefs.performCheckIn()
            Toast.makeText(this, getString(R.string.mine_checkin_success, streak), Toast.LENGTH_SHORT).show()
            // Refreshes the page behind the sheet, then rebinds the sheet so today shows as
            // checked and its button as done.
            refreshAll()
            bindDialog(view)
        }
    }

    /**
     * Width 0 with weight 1 splits the row's width equally among the seven cells. Only today's
     * cell gets an outline: a 2px brand-colour stroke with 12px corners.
     */
    private fun buildDayCell(parent: LinearLayout, day: CheckInDayUi): View {
        val cell = layoutInflater.inflate(R.layout.item_check_in_day, parent, false)
        cell.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        cell.findViewById<TextView>(R.id.tv_week).text = day.weekLabel
        cell.findViewById<TextView>(R.id.tv_date).text = day.labelDate
        cell.findViewById<View>(R.id.dot_unchecked).visibility =
            if (day.checked) View.GONE else View.VISIBLE
        cell.findViewById<View>(R.id.iv_checked).visibility =
            if (day.checked) View.VISIBLE else View.GONE
        if (day.isToday) {
            cell.background = GradientDrawable().apply {
                cornerRadius = 12f
                setStroke(2, ContextCompat.getColor(this@GreenhousePassportActivity, R.color.brand_primary))
            }
        }
        return cell
    }

    /**
     * Holds the five-or-fewer plants; submit swaps the whole list and redraws every row.
     */
    private class PassportPlantAdapter(
        private val onOpen: (Long) -> Unit,
    ) : RecyclerView.Adapter<PassportPlantAdapter.VH>() {

        private var items: List<PlantEntity> = emptyList()
        /**
         * Month and day without padding, so March 7 prints as "3/7".
         */
        private val dateFmt = SimpleDateFormat("M/d", Locale.CHINA)

        fun submit(list: List<PlantEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_plant_card, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            val ctx = holder.itemView.context
            holder.name.text = item.name
            holder.status.text = PlantDisplayHelper.statusLabel(ctx, item.status)
            holder.dot.backgroundTintList = ContextCompat.getColorStateList(
                ctx,
                PlantDisplayHelper.statusDotColorRes(item.status),
            )
            // A lastCareAt of 0 or below means never cared; otherwise it is read as epoch
            // milliseconds.
            holder.careHint.text = if (item.lastCareAt > 0) {
                ctx.getString(R.string.plants_last_care_fmt, dateFmt.format(Date(item.lastCareAt)))
            } else {
                ctx.getString(R.string.plants_never_cared)
            }
            // This view shows the watering interval in days, not a record count.
            holder.intervalDays.text = ctx.getString(R.string.plants_interval_days, item.waterIntervalDays)
            // An unpinned plant keeps its pin icon at quarter opacity.
            holder.pin.alpha = if (item.pinned) 1f else 0.25f
            // Null and empty cover uris both cancel a cover still loading into this holder and fall
            // back to the default plant image.
            if (!item.coverUri.isNullOrEmpty()) {
                holder.avatar.load(item.coverUri) {
                    crossfade(true)
                    placeholder(R.drawable.img_plant_hero_fallback)
                }
            } else {
                holder.avatar.dispose()
                holder.avatar.setImageResource(R.drawable.img_plant_hero_fallback)
            }
            // Set on each bind so a recycled holder opens its current item's id.
            holder.itemView.setOnClickListener { onOpen(item.id) }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Finds the card's child views once per holder so bind calls do no lookups.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val avatar: ImageView = v.findViewById(R.id.iv_avatar)
            val name: TextView = v.findViewById(R.id.tv_name)
            val status: TextView = v.findViewById(R.id.tv_status)
            val dot: View = v.findViewById(R.id.dot_status)
            val careHint: TextView = v.findViewById(R.id.tv_care_hint)
            val intervalDays: TextView = v.findViewById(R.id.tv_record_count)
            val pin: ImageView = v.findViewById(R.id.btn_pin)
        }
    }
}

/*
 * Shows one plant's detail screen: a profile tab with the plant's stored fields and linked
 * diaries, and a timeline tab listing its care logs. onCreate wires the buttons and starts
 * collecting the care-log stream into CareLogAdapter, while onResume re-reads the plant through
 * loadPlant so edits made in other screens appear on return. Quick-care buttons and the status
 * bottom sheet write care logs through LocalDataRepository, then rebind the watering countdown and
 * flash a short success overlay. The status sheet collects a required photo from the image picker
 * or the camera, and sheetPhotoUri and refreshSheetPhoto carry that photo from the activity-result
 * callbacks back into the open sheet.
 */
package com.example.androidemptyproject.ui.plant

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.env.GreenhouseEnvLabActivity
import com.example.androidemptyproject.util.CareScheduleHelper
import com.example.androidemptyproject.util.PlantImageStorage
import com.example.androidemptyproject.util.PlantWaterHelper
import com.example.androidemptyproject.util.SystemBars
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class PlantDetailActivity : AppCompatActivity() {

    private lateinit var repo: LocalDataRepository
    /**
     * Zero means no plant: it is the default read from the intent extra, and onCreate finishes the
     * screen when it sees it.
     */
    private var plantId: Long = 0
    /**
     * Last plant row loaded or saved; the status sheet reads it to preselect the radio button.
     */
    private var plant: PlantEntity? = null
    private var activeTab = 0

    private lateinit var overlay: View
    private lateinit var tvSuccess: TextView
    private lateinit var rvLogs: RecyclerView
    private lateinit var emptyLogs: View
    private lateinit var tvLogCount: TextView

    /**
     * Photo chosen for the status sheet currently open; showStatusSheet clears it, and the Save
     * button stays disabled while it is null or empty.
     */
    private var sheetPhotoUri: String? = null
    /**
     * TakePicture reports only success or failure, so the target URI is kept here until the result
     * arrives.
     */
    private var pendingCameraUri: Uri? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by showStatusSheet to redraw that sheet's photo box; the picker and camera callbacks
     * call it after updating sheetPhotoUri.
     */
    private var refreshSheetPhoto: (() -> Unit)? = null

    /**
     * Deletion only removes the row; the careLogs collector in onCreate then receives the shorter
     * list and redraws the timeline.
     */
    private val logAdapter = CareLogAdapter { id ->
        lifecycleScope.launch { repo.deleteCareLog(id) }
    }

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        // Stores the persistImage result when it returns one, otherwise falls back to the picker's
        // own URI string.
        sheetPhotoUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        refreshSheetPhoto?.invoke()
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingCameraUri ?: return@registerForActivityResult
        // A cancelled or failed capture leaves the sheet's current photo unchanged.
        if (success) {
            sheetPhotoUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
            refreshSheetPhoto?.invoke()
        }
    }

    /**
     * A denial does nothing, so the sheet stays open without a photo.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_plant_detail)
        SystemBars.applySystemBarInsets(findViewById(R.id.detail_top_bar), top = true, horizontal = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.sticky_bottom_bar), bottom = true, horizontal = true)

        plantId = intent.getLongExtra(EXTRA_PLANT_ID, 0)
        // A missing or zero extra ends the screen before repo is assigned, which is why onResume
        // checks isInitialized.
        if (plantId == 0L) {
            finish()
            return
        }
        repo = LocalDataRepository(this)

        overlay = findViewById(R.id.overlay_success)
        tvSuccess = findViewById(R.id.tv_success_msg)
        rvLogs = findViewById(R.id.rv_logs)
        emptyLogs = findViewById(R.id.empty_logs)
        tvLogCount = findViewById(R.id.tv_log_count)
        rvLogs.layoutManager = LinearLayoutManager(this)
        rvLogs.adapter = logAdapter

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btn_more).setOnClickListener { v -> showMoreMenu(v) }
        findViewById<LinearLayout>(R.id.btn_water).setOnClickListener { recordQuick("water") }
        findViewById<LinearLayout>(R.id.btn_fertilize).setOnClickListener { recordQuick("fertilize") }
        findViewById<LinearLayout>(R.id.btn_prune).setOnClickListener { recordQuick("prune") }
        findViewById<LinearLayout>(R.id.btn_repot).setOnClickListener { recordQuick("repot") }
        findViewById<LinearLayout>(R.id.btn_status).setOnClickListener { showStatusSheet() }
        findViewById<TextView>(R.id.btn_observe).setOnClickListener {
            startActivity(WriteDiaryActivity.intent(this, plantId = plantId))
        }
        findViewById<View>(R.id.btn_open_env_lab).setOnClickListener {
            startActivity(GreenhouseEnvLabActivity.intent(this, plantId))
        }
        findViewById<View>(R.id.btn_sticky_env).setOnClickListener {
            startActivity(GreenhouseEnvLabActivity.intent(this, plantId))
        }
        findViewById<View>(R.id.btn_sticky_water).setOnClickListener {
            recordQuick("water")
        }

        findViewById<TextView>(R.id.tab_profile).setOnClickListener { selectTab(0) }
        findViewById<TextView>(R.id.tab_timeline).setOnClickListener { selectTab(1) }

        // Starts on the profile tab.
        selectTab(0)

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts on return,
            // so the count, empty view and list stay in step with the stored logs.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.careLogs(plantId).collect { list ->
                    logAdapter.submit(list)
                    tvLogCount.text = getString(R.string.care_records_count, list.size)
                    // The empty view and the list have opposite visibility, so exactly one of them
                    // shows.
                    emptyLogs.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    rvLogs.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (::repo.isInitialized) {
            // Loading on every resume, not only in onCreate, refreshes the name, cover and linked
            // diaries after the user edits them elsewhere.
            lifecycleScope.launch { loadPlant() }
        }
    }

    /**
     * Tab 0 is the profile and tab 1 the timeline; any other value hides both layouts and unstyles
     * both chips.
     */
    private fun selectTab(tab: Int) {
        activeTab = tab
        val tabProfile = findViewById<TextView>(R.id.tab_profile)
        val tabTimeline = findViewById<TextView>(R.id.tab_timeline)
        findViewById<View>(R.id.layout_tab_profile).visibility =
            if (tab == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layout_tab_timeline).visibility =
            if (tab == 1) View.VISIBLE else View.GONE
        // Passing 0 clears the background, so only the selected chip keeps the highlight drawable.
        tabProfile.setBackgroundResource(if (tab == 0) R.drawable.bg_chip_selected else 0)
        tabTimeline.setBackgroundResource(if (tab == 1) R.drawable.bg_chip_selected else 0)
        val green = ContextCompat.getColor(this, R.color.leaf_dark)
        val muted = ContextCompat.getColor(this, R.color.ink_muted)
        tabProfile.setTextColor(if (tab == 0) green else muted)
        tabTimeline.setTextColor(if (tab == 1) green else muted)
        tabProfile.paint.isFakeBoldText = tab == 0
        tabTimeline.paint.isFakeBoldText = tab == 1
    }

    private suspend fun loadPlant() {
        // If the plant is gone, for example deleted while this screen was in the background, the
        // screen closes instead of showing stale data.
        val p = repo.getPlant(plantId) ?: run {
            finish()
            return
        }
        plant = p
        findViewById<TextView>(R.id.tv_hero_name).text = p.name
        findViewById<TextView>(R.id.tv_status_pill).text = PlantDisplayHelper.statusLabel(this, p.status)
        val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        findViewById<TextView>(R.id.tv_added_date).text =
            getString(R.string.plant_added_date_format, dateFmt.format(Date(p.addedAt)))
        val hero = findViewById<ImageView>(R.id.iv_hero)
        // Both a null and an empty cover URI fall back to the bundled hero image.
        if (p.coverUri.isNullOrEmpty()) {
            hero.setImageResource(R.drawable.img_plant_hero_fallback)
        } else {
            hero.load(p.coverUri) { crossfade(true) }
        }

        findViewById<TextView>(R.id.tv_soil_formula).text =
            p.soilType.ifBlank { getString(R.string.discover_soil_default) }
        findViewById<TextView>(R.id.tv_tags_summary).text =
            p.tagList().joinToString(" · ").ifBlank { getString(R.string.discover_group_ungrouped) }
        // A blank note becomes null, so whitespace-only notes also show the empty-note text.
        findViewById<TextView>(R.id.tv_note_summary).text =
            p.note?.ifBlank { null } ?: getString(R.string.plant_profile_note_empty)

        // At most the first three diaries are listed, in the order the repository returns them,
        // one title per bullet line.
        val diaries = repo.diariesForPlant(plantId)
        findViewById<TextView>(R.id.tv_linked_diaries).text =
            if (diaries.isEmpty()) getString(R.string.plant_profile_diaries_empty)
            else diaries.take(3).joinToString("\n") { "• ${it.title}" }

        bindVitality(p)
    }

    /**
     * Fills the interval labels, the watering countdown and the vitality bar, each shown in both
     * the card and the sticky bottom bar.
     */
    private fun bindVitality(p: PlantEntity) {
        // Treating intervals below 1 as 1 keeps the progress division below from dividing by zero.
        val interval = p.waterIntervalDays.coerceAtLeast(1)
        val intervalText = getString(R.string.water_frequency_fmt, interval)
        findViewById<TextView>(R.id.tv_interval).text = intervalText
        findViewById<TextView>(R.id.tv_sticky_interval).text = intervalText

        val due = PlantWaterHelper.isWaterDue(p)
        val days = CareScheduleHelper.daysUntilWater(p)
        // Overdue on the due day shows the due-today text; due on any other day shows the overdue
        // text; otherwise the text gives the days remaining.
        val water = when {
            due && days == 0 -> getString(R.string.plant_detail_water_due)
            due -> getString(R.string.plant_detail_water_overdue)
            else -> getString(R.string.plant_detail_next_water, days)
        }
        findViewById<TextView>(R.id.tv_water_hint).text = water
        findViewById<TextView>(R.id.tv_sticky_countdown).text = water

        // Share of the watering interval already elapsed, kept visible with a minimum of 8%
        val progress = if (due) {
            // Any due or overdue plant shows a full bar.
            100
        } else {
            // Example: interval 7 with 3 days left gives elapsed 4, 4/7 of 100 truncates to 57;
            // with 7 days left elapsed is 0 and the bar is raised to 8, and a days value above the
            // interval gives a negative share that also becomes 8.
            val elapsed = (interval - days).toFloat()
            ((elapsed / interval) * 100).toInt().coerceIn(8, 100)
        }
        findViewById<ProgressBar>(R.id.progress_vitality).progress = progress
    }

    /**
     * type is one of the care keys passed by the buttons, the same keys CareLogAdapter maps to
     * icons.
     */
    private fun recordQuick(type: String) {
        lifecycleScope.launch {
            repo.addCareLog(CareLogEntity(plantId = plantId, type = type))
            // Re-reads the plant after the log insert so bindVitality works from the stored row
            // rather than the cached one.
            plant = repo.getPlant(plantId)
            plant?.let { bindVitality(it) }
            // The new log itself reaches the timeline through the careLogs collector, not through
            // this coroutine.
            showSuccessOverlay(type)
        }
    }

    private fun showSuccessOverlay(type: String) {
        tvSuccess.text = PlantDisplayHelper.careSuccessMessage(this, type)
        overlay.visibility = View.VISIBLE
        // Cancelling any pending hide first means repeated taps each keep the overlay up for the
        // full 1200 ms.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ overlay.visibility = View.GONE }, 1200L)
    }

    private fun showMoreMenu(anchor: View) {
        val menu = PopupMenu(this, anchor)
        // Item id 1 is the only entry and is matched in the click listener below.
        menu.menu.add(0, 1, 0, R.string.plants_delete)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) confirmDeletePlant()
            true
        }
        menu.show()
    }

    private fun confirmDeletePlant() {
        AlertDialog.Builder(this)
            .setMessage(R.string.plants_delete_confirm)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                lifecycleScope.launch {
                    // Reads the current row before deleting; if it is already gone nothing is
                    // deleted and the screen stays open.
                    val p = repo.getPlant(plantId) ?: return@launch
                    repo.deletePlant(p.id)
                    finish()
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showStatusSheet() {
        // Each sheet starts without a photo, so a photo from an earlier sheet cannot be saved with
        // a new status.
        sheetPhotoUri = null
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_plant_status, null)
        dialog.setContentView(view)

        val ivPhoto = view.findViewById<ImageView>(R.id.iv_photo)
        val tvHint = view.findViewById<TextView>(R.id.tv_photo_hint)
        val btnSave = view.findViewById<TextView>(R.id.btn_save)
        val etDesc = view.findViewById<EditText>(R.id.et_desc)
        val rbHealthy = view.findViewById<RadioButton>(R.id.rb_healthy)
        val rbDormant = view.findViewById<RadioButton>(R.id.rb_dormant)
        val rbSick = view.findViewById<RadioButton>(R.id.rb_sick)

        // With no plant loaded yet, no radio button is preselected.
        plant?.let {
            when (it.status) {
                PlantEntity.STATUS_DORMANT -> rbDormant.isChecked = true
                PlantEntity.STATUS_SICK -> rbSick.isChecked = true
                else -> rbHealthy.isChecked = true
            }
        }

        // Local helper so both the initial draw and every photo change recompute the Save button
        // from sheetPhotoUri.
        fun updateSaveState() {
            val canSave = !sheetPhotoUri.isNullOrEmpty()
            btnSave.isEnabled = canSave
            btnSave.setBackgroundResource(
                if (canSave) R.drawable.bg_primary_button else R.drawable.bg_btn_disabled
            )
        }

        // The lambda captures this sheet's views; a later sheet replaces it, so results always
        // redraw the most recent sheet.
        refreshSheetPhoto = {
            val uri = sheetPhotoUri
            if (!uri.isNullOrEmpty()) {
                ivPhoto.load(uri) { crossfade(true) }
                tvHint.visibility = View.GONE
            } else {
                ivPhoto.setImageDrawable(null)
                tvHint.visibility = View.VISIBLE
            }
            updateSaveState()
        }
        refreshSheetPhoto?.invoke()

        view.findViewById<FrameLayout>(R.id.box_photo).setOnClickListener {
            AlertDialog.Builder(this)
                .setItems(arrayOf("相册", "拍照")) { _, which ->
                    when (which) {
                        0 -> pickImage.launch("image/*")
                        1 -> requestCameraForSheet()
                    }
                }.show()
        }

        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        btnSave.setOnClickListener {
            val photo = sheetPhotoUri
            // Second guard besides the disabled button: a missing photo shows a toast and saves
            // nothing.
            if (photo.isNullOrEmpty()) {
                Toast.makeText(this, R.string.photo_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Dormant is checked before sick, and anything else saves as healthy.
            val newStatus = when {
                rbDormant.isChecked -> PlantEntity.STATUS_DORMANT
                rbSick.isChecked -> PlantEntity.STATUS_SICK
                else -> PlantEntity.STATUS_HEALTHY
            }
            // A blank description is stored as null instead of an empty string.
            val desc = etDesc.text.toString().trim().ifEmpty { null }
            lifecycleScope.launch {
                // Starts from the stored row and changes only status, so other fields edited
                // meanwhile are kept.
                val current = repo.getPlant(plantId) ?: return@launch
                val updated = current.copy(status = newStatus)
                repo.updatePlant(updated)
                // The cache, status pill and vitality bar are updated straight away instead of
                // waiting for the next loadPlant.
                plant = updated
                findViewById<TextView>(R.id.tv_status_pill).text =
                    PlantDisplayHelper.statusLabel(this@PlantDetailActivity, newStatus)
                bindVitality(updated)
                // The status log carries the photo and description; it is added after the plant
                // update, so the timeline shows it once the collector receives it.
                repo.addCareLog(
                    CareLogEntity(plantId = plantId, type = "status", note = desc, imageUri = photo)
                )
                dialog.dismiss()
                showSuccessOverlay("status")
            }
        }
        dialog.show()
    }

    private fun requestCameraForSheet() {
        // Launches directly when permission is already held; otherwise the requestCamera callback
        // calls launchCamera only if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera()
        } else requestCamera.launch(Manifest.permission.CAMERA)
    }

    private fun launchCamera() {
        // The timestamp gives each capture its own file in the cache directory, so a new capture
        // does not overwrite an earlier one.
        val file = File(cacheDir, "plant_status_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared with the package name plus
        // ".fileprovider", or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        pendingCameraUri = uri
        takePicture.launch(uri)
    }

    /**
     * Renders care logs as a vertical timeline; deletion is passed back to the activity through
     * onDelete.
     */
    private class CareLogAdapter(
        private val onDelete: (Long) -> Unit
    ) : RecyclerView.Adapter<CareLogAdapter.VH>() {

        private var items: List<CareLogEntity> = emptyList()
        private val timeFmt = SimpleDateFormat("M/d HH:mm", Locale.CHINA)

        /**
         * Replaces the whole list and redraws every row; there is no item-level diffing.
         */
        fun submit(list: List<CareLogEntity>) {
            items = list
            notifyDataSetChanged()
        }

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val topLine = v.findViewById<View>(R.id.timeline_top)
            val bottomLine = v.findViewById<View>(R.id.timeline_bottom)
            val icon = v.findViewById<ImageView>(R.id.iv_type)
            val title = v.findViewById<TextView>(R.id.tv_title)
            val sub = v.findViewById<TextView>(R.id.tv_sub)
            val time = v.findViewById<TextView>(R.id.tv_time)
            val delete = v.findViewById<TextView>(R.id.btn_delete)
            val photo = v.findViewById<ImageView>(R.id.iv_log_photo)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_care_timeline, parent, false)
            return VH(v)
        }

        /**
         * Rows are recycled, so each visibility and listener is set on every bind to clear state
         * left from a previous item.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            holder.title.text = PlantDisplayHelper.careTypeLabel(context, item.type)
            val note = item.note?.trim().orEmpty()
            // Notes are trimmed first, so whitespace-only notes hide the subtitle line.
            holder.sub.visibility = if (note.isNotEmpty()) View.VISIBLE else View.GONE
            holder.sub.text = note
            holder.time.text = timeFmt.format(Date(item.createdAt))
            holder.icon.setImageResource(iconFor(item.type))
            // The listener captures this item's id, so a recycled row deletes the log it currently
            // shows.
            holder.delete.setOnClickListener { onDelete(item.id) }
            // The connector above is hidden on the first row and the one below on the last, so a
            // single-entry list shows neither.
            holder.topLine.visibility = if (position > 0) View.VISIBLE else View.GONE
            holder.bottomLine.visibility =
                if (position < items.lastIndex) View.VISIBLE else View.GONE
            val imageUri = item.imageUri
            if (!imageUri.isNullOrBlank()) {
                holder.photo.visibility = View.VISIBLE
                holder.photo.load(imageUri) { crossfade(true) }
            } else {
                holder.photo.visibility = View.GONE
            }
        }

        /**
         * Unknown types, including "status", use the status icon.
         */
        private fun iconFor(type: String) = when (type) {
            "water" -> R.drawable.ic_care_water
            "fertilize" -> R.drawable.ic_care_fertilize
            "prune" -> R.drawable.ic_care_prune
            "repot" -> R.drawable.ic_care_repot
            else -> R.drawable.ic_care_status
        }

        override fun getItemCount() = items.size
    }

    companion object {
        private const val EXTRA_PLANT_ID = "plant_id"
        /**
         * Callers should open this screen through this builder so the id travels under the key
         * onCreate reads.
         */
        fun intent(context: Context, plantId: Long): Intent =
            Intent(context, PlantDetailActivity::class.java).putExtra(EXTRA_PLANT_ID, plantId)
    }
}

/*
 * Greenhouse environment lab: five inputs go through GreenhouseEnvEngine.evaluate, and the result
 * can be saved as a record, synced through MockGreenhouseSyncRepository and applied to a plant,
 * which takes over the record's soil mix and interval. Saved records are listed below, newest
 * first, each with a delete button. savedId is the record the sync and apply buttons act on.
 */
package com.example.androidemptyproject.ui.env

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GreenhouseEnvEngine
import com.example.androidemptyproject.data.MockGreenhouseSyncRepository
import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.SystemBars
import kotlinx.coroutines.launch

/** 温室环境实验室：推演、保存、同步并应用到植物 */
class GreenhouseEnvLabActivity : AppCompatActivity() {

    /**
     * All lateinit fields are set at the start of onCreate, before any click handler or coroutine
     * can reach them.
     */
    private lateinit var repo: LocalDataRepository
    /**
     * Used only by sync, which passes it savedId.
     */
    private lateinit var syncRepo: MockGreenhouseSyncRepository
    /**
     * Together with spVentilation and spPot, this spinner holds plain String options from
     * GreenhouseEnvEngine, which readInput casts back from selectedItem.
     */
    private lateinit var spOrientation: Spinner
    private lateinit var spVentilation: Spinner
    private lateinit var spPot: Spinner
    private lateinit var spPlant: Spinner
    /**
     * Holds the last evaluation's formatted text; it is replaced by both the evaluate and save
     * buttons.
     */
    private lateinit var tvResult: TextView
    /**
     * Shows the saved record's state: pending after save, syncing while the call runs, then the
     * receipt.
     */
    private lateinit var tvSync: TextView

    /** Plants behind spPlant; position 0 of the spinner is "no plant", so plant i sits at i + 1. */
    private var plants = emptyList<PlantEntity>()

    /** Id of the record saved on this screen, 0 until one is saved or after it is deleted. */
    private var savedId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_env_lab)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.env_lab_title)
        repo = LocalDataRepository(this)
        syncRepo = MockGreenhouseSyncRepository(this)

        // bindSpinner both sets the adapter and returns the spinner, so each field is ready in one
        // step.
        spOrientation = bindSpinner(R.id.sp_orientation, GreenhouseEnvEngine.ORIENTATIONS)
        spVentilation = bindSpinner(R.id.sp_ventilation, GreenhouseEnvEngine.VENTILATIONS)
        spPot = bindSpinner(R.id.sp_pot, GreenhouseEnvEngine.POT_MATERIALS)
        spPlant = findViewById(R.id.sp_plant)
        tvResult = findViewById(R.id.tv_result)
        tvSync = findViewById(R.id.tv_sync)

        // Evaluating shows the result without storing it. Invalid input has already raised a toast
        // in readInput, and nothing else happens.
        findViewById<View>(R.id.btn_evaluate).setOnClickListener {
            readInput()?.let { showResult(GreenhouseEnvEngine.evaluate(it)) }
        }
        findViewById<View>(R.id.btn_save).setOnClickListener { save() }
        findViewById<View>(R.id.btn_sync).setOnClickListener { sync() }
        findViewById<View>(R.id.btn_apply).setOnClickListener { applyToPlant() }

        // This is a one-shot load of plants for the picker, separate from the record collector
        // below, so the two run independently.
        lifecycleScope.launch {
            plants = repo.allPlants()
            // The "no plant" placeholder takes position 0, which is why selectedPlant subtracts
            // one.
            val names = listOf(getString(R.string.env_no_plant)) + plants.map { it.name }
            spPlant.adapter = ArrayAdapter(this@GreenhouseEnvLabActivity, android.R.layout.simple_spinner_item, names)
                .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            // An unknown or zero plantId gives index -1, so the spinner stays on "no plant".
            val given = intent.getLongExtra(EXTRA_PLANT_ID, 0)
            // For example, if the given id matches plants[2], index 2 + 1 selects spinner position
            // 3.
            spPlant.setSelection(plants.indexOfFirst { it.id == given } + 1)
        }
        // The record list is rebuilt on every change to stored records, including saves and the
        // row delete buttons. Collection stops while the activity is not started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.observeEnvRecords().collect { bindRecords(it) }
            }
        }
    }

    /**
     * These spinners use the same item and dropdown layouts as the plant spinner.
     */
    private fun bindSpinner(id: Int, options: List<String>): Spinner =
        findViewById<Spinner>(id).apply {
            adapter = ArrayAdapter(this@GreenhouseEnvLabActivity, android.R.layout.simple_spinner_item, options)
                .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        }

    /** Null, with a toast, when sunlight hours or temperature is empty or not a number. */
    private fun readInput(): GreenhouseEnvEngine.Input? {
        // toIntOrNull turns a blank field or a value such as "12.5" into null. Both fields are
        // parsed before either is checked, so one toast covers both.
        val sun = findViewById<EditText>(R.id.et_sunlight).text.toString().trim().toIntOrNull()
        val temp = findViewById<EditText>(R.id.et_temperature).text.toString().trim().toIntOrNull()
        if (sun == null || temp == null) {
            Toast.makeText(this, R.string.env_input_required, Toast.LENGTH_SHORT).show()
            return null
        }
        // The casts hold because every option adapter was built from a List<String>.
        return GreenhouseEnvEngine.Input(
            orientation = spOrientation.selectedItem as String,
            sunlightHours = sun,
            ventilation = spVentilation.selectedItem as String,
            temperatureC = temp,
            potMaterial = spPot.selectedItem as String
        )
    }

    /**
     * Warnings are joined with "、" for display here, while save stores them joined with "|".
     */
    private fun showResult(r: GreenhouseEnvEngine.Result) {
        tvResult.text = getString(
            R.string.env_result_fmt,
            r.adaptationScore,
            r.riskWarnings.joinToString("、"),
            r.soilMixSummary,
            r.recommendedIntervalDays,
            r.adviceSummary
        )
    }

    /**
     * Position 0 ("no plant") gives index -1, and a spinner with no adapter yet gives -2;
     * getOrNull turns both into null.
     */
    private fun selectedPlant(): PlantEntity? = plants.getOrNull(spPlant.selectedItemPosition - 1)

    /** Evaluates the current inputs again, so the saved record always matches what is entered. */
    private fun save() {
        // Invalid input stops the save after readInput's toast, so no record is written.
        val input = readInput() ?: return
        val r = GreenhouseEnvEngine.evaluate(input)
        showResult(r)
        // The plant is read before the coroutine, so the spinner's value at tap time is the one
        // stored.
        val plant = selectedPlant()
        lifecycleScope.launch {
            // savedId takes the id that addEnvRecord returns. Each tap on save inserts a new row
            // and moves savedId to it, so sync and apply act on the latest save.
            savedId = repo.addEnvRecord(
                GreenhouseEnvEntity(
                    targetPlantId = plant?.id ?: 0,
                    targetPlantName = plant?.name.orEmpty(),
                    roomOrientation = input.orientation,
                    sunlightHours = input.sunlightHours,
                    ventilationLevel = input.ventilation,
                    temperatureC = input.temperatureC,
                    potMaterial = input.potMaterial,
                    adaptationScore = r.adaptationScore,
                    riskWarnings = r.riskWarnings.joinToString("|"),
                    soilMixSummary = r.soilMixSummary,
                    peatPct = r.peatPct,
                    perlitePct = r.perlitePct,
                    pineBarkPct = r.pineBarkPct,
                    akadamaPct = r.akadamaPct,
                    recommendedIntervalDays = r.recommendedIntervalDays,
                    adviceSummary = r.adviceSummary
                )
            )
            // The pending text is set only after the insert returns, so it never shows for a
            // failed input.
            tvSync.setText(R.string.env_saved_pending)
        }
    }

    private fun sync() {
        // Without a saved record this only shows a toast and makes no sync call.
        if (savedId == 0L) {
            Toast.makeText(this, R.string.env_save_first, Toast.LENGTH_SHORT).show()
            return
        }
        // The syncing text shows before the suspending call, so it stays visible while the call
        // runs.
        tvSync.setText(R.string.env_syncing)
        lifecycleScope.launch {
            // A null result is shown with the same "save first" text as the missing-record case.
            val synced = syncRepo.syncRecord(savedId)
            tvSync.text = if (synced == null) getString(R.string.env_save_first)
            else getString(R.string.env_sync_receipt_fmt, synced.syncReceiptId)
        }
    }

    private fun applyToPlant() {
        val plant = selectedPlant()
        // The checks run in order, so a missing saved record is reported before a missing plant.
        when {
            savedId == 0L -> Toast.makeText(this, R.string.env_save_first, Toast.LENGTH_SHORT).show()
            plant == null -> Toast.makeText(this, R.string.env_pick_plant, Toast.LENGTH_SHORT).show()
            else -> lifecycleScope.launch {
                // The stored row is read again so a sync done meanwhile is not overwritten.
                val record = repo.getEnvRecord(savedId) ?: return@launch
                // plant is a local val, so it is known to be non-null here. A null return from
                // applyEnvToPlant ends silently with no toast.
                val updated = repo.applyEnvToPlant(record, plant.id) ?: return@launch
                // The toast reads name and interval from the plant returned after the update, not
                // from the spinner's copy.
                Toast.makeText(
                    this@GreenhouseEnvLabActivity,
                    getString(R.string.env_applied_fmt, updated.name, updated.recommendedIntervalDays),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Each call clears and redraws all rows, so every emission of the records flow rebuilds the
     * list in full.
     */
    private fun bindRecords(list: List<GreenhouseEnvEntity>) {
        val container = findViewById<LinearLayout>(R.id.list_container)
        container.removeAllViews()
        // The empty text shows only when there are no stored records at all.
        findViewById<View>(R.id.tv_empty).isVisible = list.isEmpty()
        list.forEach { e ->
            val row = layoutInflater.inflate(R.layout.item_tool_row, container, false)
            // A record saved with no plant has an empty name, so its orientation is shown as the
            // title instead.
            row.findViewById<TextView>(R.id.tv_title).text = getString(
                R.string.env_record_title_fmt,
                e.targetPlantName.ifBlank { e.roomOrientation },
                e.adaptationScore
            )
            // Any state other than SYNC_SYNCED is shown as pending.
            val sync = if (e.syncState == GreenhouseEnvEntity.SYNC_SYNCED) {
                getString(R.string.env_sync_receipt_fmt, e.syncReceiptId)
            } else {
                getString(R.string.env_saved_pending)
            }
            row.findViewById<TextView>(R.id.tv_sub).text = "${e.soilMixSummary} · $sync"
            // The secondary button in the shared row layout is made visible here and used as the
            // delete button.
            row.findViewById<TextView>(R.id.btn_secondary).apply {
                isVisible = true
                setText(R.string.tools_delete)
                // Each button captures its own record e, so it deletes that row's id and not
                // savedId.
                setOnClickListener {
                    lifecycleScope.launch {
                        repo.deleteEnvRecord(e.id)
                        // Resetting savedId when its record is deleted makes sync and apply ask
                        // for a new save instead of using the removed id.
                        if (e.id == savedId) savedId = 0L
                    }
                }
            }
            container.addView(row)
        }
    }

    companion object {
        /**
         * Read in onCreate's plant load with a default of 0, which leaves the spinner on "no
         * plant".
         */
        private const val EXTRA_PLANT_ID = "plant_id"

        /** plantId 0 opens the lab with no plant preselected. */
        fun intent(context: Context, plantId: Long = 0): Intent =
            Intent(context, GreenhouseEnvLabActivity::class.java).putExtra(EXTRA_PLANT_ID, plantId)
    }
}

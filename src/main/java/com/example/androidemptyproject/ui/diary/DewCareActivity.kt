/*
 * Dew care: today's watering list. It holds every plant GardenLocalApi reports as due that was
 * neither watered today nor skipped, the same plants Home's queue waits on. Watering logs a
 * "water" care log and clears any skip; skipping leaves the plant out until the day ends. The list
 * reloads on every resume and after each action.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.SystemBars
import kotlinx.coroutines.launch

/** 朝露浇水：今日待浇水的植物 */
class DewCareActivity : AppCompatActivity() {

    /**
     * Created in onCreate, which runs before the first onResume calls refresh.
     */
    private lateinit var garden: GardenLocalApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_tool_list)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.tool_dew_title)
        findViewById<TextView>(R.id.tv_empty).setText(R.string.dew_care_empty)
        garden = GardenLocalApi(this)
    }

    /**
     * Reloading on each resume shows waterings and skips made since the screen was last visible.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Each call starts a new coroutine that reads the due plants again and rebuilds the whole
     * list.
     */
    private fun refresh() {
        lifecycleScope.launch {
            val watered = garden.todayWateredPlantIds()
            // A plant stays only if fetchOverdue returns it, it has no watering today, and it is
            // not skipped. For example, overdue plants 1, 2 and 3, with 2 watered and 3 skipped,
            // leave only plant 1.
            val due = garden.fetchOverdue().filter { it.id !in watered && !DewSkipStore.isSkipped(it.id) }
            val container = findViewById<LinearLayout>(R.id.list_container)
            // Old rows are removed first, so repeated refreshes never duplicate entries.
            container.removeAllViews()
            findViewById<View>(R.id.tv_empty).isVisible = due.isEmpty()
            due.forEach { plant ->
                val row = layoutInflater.inflate(R.layout.item_tool_row, container, false)
                row.findViewById<TextView>(R.id.tv_title).text = plant.name
                // A blank soil type is replaced by the default soil label.
                val soil = plant.soilType.ifBlank { getString(R.string.discover_soil_default) }
                // For example, a 7-day interval and the default soil give "每 7 天 · " followed by
                // that label.
                row.findViewById<TextView>(R.id.tv_sub).text = "每 ${plant.waterIntervalDays} 天 · $soil"
                row.findViewById<TextView>(R.id.btn_primary).apply {
                    isVisible = true
                    setText(R.string.dew_care_water)
                    setOnClickListener {
                        lifecycleScope.launch {
                            // The water log and the skip clear both finish before refresh runs, so
                            // the reloaded list already sees today's watering and drops this
                            // plant.
                            garden.recordWater(plant.id)
                            DewSkipStore.clear(plant.id)
                            Toast.makeText(this@DewCareActivity, R.string.dew_care_done_toast, Toast.LENGTH_SHORT).show()
                            refresh()
                        }
                    }
                }
                row.findViewById<TextView>(R.id.btn_secondary).apply {
                    isVisible = true
                    setText(R.string.dew_care_skip)
                    setOnClickListener {
                        // The skip is stored immediately without a coroutine. The refresh that
                        // follows filters the plant out until the day ends.
                        DewSkipStore.skipOneDay(plant.id)
                        Toast.makeText(this@DewCareActivity, R.string.dew_care_skip_toast, Toast.LENGTH_SHORT).show()
                        refresh()
                    }
                }
                // Rows are added in the order fetchOverdue returned them.
                container.addView(row)
            }
        }
    }
}

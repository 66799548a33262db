/*
 * Leaf clinic: plants whose status is sick and diaries tagged with the pest phenology, from the
 * live plant and diary flows. A plant row opens the plant's detail, a diary row opens the diary.
 * With neither, an empty text is shown.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.util.SystemBars
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** 叶片诊所：生病的植物与病虫害日记 */
class LeafClinicActivity : AppCompatActivity() {

    /**
     * This is shorter than the detail screen's format and has no year: month-day hour:minute.
     */
    private val dateFmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_tool_list)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.tool_leaf_title)
        findViewById<TextView>(R.id.tv_empty).setText(R.string.leaf_clinic_empty)
        // The repository is local to onCreate because it is only needed to build the combined flow
        // below.
        val repo = LocalDataRepository(this)

        lifecycleScope.launch {
            // Collection stops when the activity stops and restarts, resubscribing to both flows,
            // each time it is started again. A return from a detail screen therefore rebinds with
            // fresh data.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine waits until both flows have emitted once, then emits a new pair of the
                // latest lists whenever either one changes. Each emission rebuilds the whole list
                // in bind.
                combine(repo.observePlants(), repo.observeDiaries()) { plants, diaries -> plants to diaries }
                    .collect { (plants, diaries) -> bind(plants, diaries) }
            }
        }
    }

    /**
     * bind rebuilds the screen from the two full lists each time; it does not apply differences.
     */
    private fun bind(plants: List<PlantEntity>, diaries: List<DiaryEntity>) {
        val sick = plants.filter { it.status == PlantEntity.STATUS_SICK }
        // Matched against the literal key "pest", not a DiaryPhenology constant. Diaries whose key
        // differs even in case are left out.
        val pest = diaries.filter { it.phenology == "pest" }
        // Lookup from plant id to name for the diary rows. A diary whose plantId is 0 or belongs
        // to no listed plant gets null, which orEmpty turns into "".
        val names = plants.associate { it.id to it.name }
        val container = findViewById<LinearLayout>(R.id.list_container)
        // Rows from the previous emission are cleared first; without this, every flow update would
        // append duplicates.
        container.removeAllViews()
        // The empty text shows only when both lists are empty. For example, one sick plant and
        // zero pest diaries hides it.
        findViewById<View>(R.id.tv_empty).isVisible = sick.isEmpty() && pest.isEmpty()
        // Sick plants are added first, then pest diaries, each group in the order its flow
        // delivered it.
        sick.forEach { p ->
            addRow(container, p.name, PlantDisplayHelper.statusLabel(this, p.status)) {
                startActivity(PlantDetailActivity.intent(this, p.id))
            }
        }
        pest.forEach { d ->
            // Blank parts are dropped, so a diary with no plant shows just the label and date.
            val sub = listOf(getString(DiaryPhenology.labelRes(d.phenology)), dateFmt.format(Date(d.createdAt)), names[d.plantId].orEmpty())
                .filter { it.isNotBlank() }.joinToString(" · ")
            // A diary row opens DiaryDetailActivity. If that diary is deleted there, the diary
            // flow emits again and the row disappears here.
            addRow(container, d.title, sub) { DiaryDetailActivity.start(this, d.id) }
        }
    }

    /**
     * The row is inflated with container as parent for its layout params but not attached, then
     * added explicitly by addView.
     */
    private fun addRow(container: LinearLayout, title: String, sub: String, onClick: () -> Unit) {
        val row = layoutInflater.inflate(R.layout.item_tool_row, container, false)
        row.findViewById<TextView>(R.id.tv_title).text = title
        row.findViewById<TextView>(R.id.tv_sub).text = sub
        row.setOnClickListener { onClick() }
        container.addView(row)
    }
}

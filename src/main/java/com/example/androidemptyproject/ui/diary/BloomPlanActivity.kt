/*
 * Bloom plans: a form adds a plan (title, stage, target date) and the list below shows every plan
 * from observeBloomPlans. A plan waits on its current stage until that stage is in its checked
 * list; checking it adds the stage there, which drops the plan from Home's next-bloom countdown
 * and from the message feed. Each row can also be deleted.
 */
package com.example.androidemptyproject.ui.diary

import android.app.DatePickerDialog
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
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.BloomPlanEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.util.SystemBars
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** 开花计划 */
class BloomPlanActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or collector that uses it is set up.
     */
    private lateinit var repo: LocalDataRepository

    /** Phenology keys a plan can wait on; pests are not a bloom stage. */
    private val stages = DiaryPhenology.KEYS.filter { it != "pest" }

    /** Local midnight of the chosen target day; a week from today until the user picks one. */
    private val target = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Built once when the activity is created. For example, at 15:30 on the 10th this gives
        // 00:00 on the 17th in local time.
        add(Calendar.DAY_OF_YEAR, 7)
    }

    /**
     * Formats in the default time zone, the same zone target's midnight was built in, so the label
     * shows the intended day.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_bloom_plan)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.tool_bloom_title)
        repo = LocalDataRepository(this)

        val spStage = findViewById<Spinner>(R.id.sp_stage)
        // The spinner's item order follows stages, which lets selectedItemPosition index stages
        // directly when a plan is added.
        spStage.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, stages.map { getString(DiaryPhenology.labelRes(it)) })
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        val btnDate = findViewById<TextView>(R.id.btn_date)
        btnDate.text = getString(R.string.bloom_target_fmt, dateFmt.format(target.time))
        btnDate.setOnClickListener {
            // The dialog opens on the current target. Calendar.set(y, m, d) changes only the date
            // fields, so the time stays at midnight.
            DatePickerDialog(
                this,
                { _, y, m, d ->
                    target.set(y, m, d)
                    btnDate.text = getString(R.string.bloom_target_fmt, dateFmt.format(target.time))
                },
                target.get(Calendar.YEAR),
                target.get(Calendar.MONTH),
                target.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        val etTitle = findViewById<EditText>(R.id.et_title)
        findViewById<View>(R.id.btn_add).setOnClickListener {
            val title = etTitle.text.toString().trim()
            // A title that is empty after trimming gets a toast, and nothing is saved.
            if (title.isEmpty()) {
                Toast.makeText(this, R.string.bloom_title_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // targetMillis is copied from target right now, so picking another date later does not
            // change a plan that was already added.
            val plan = BloomPlanEntity(
                title = title,
                stage = stages[spStage.selectedItemPosition],
                targetMillis = target.timeInMillis
            )
            // The title field is cleared only once the insert returns. The new row appears through
            // the observed list, not from anything done here.
            lifecycleScope.launch {
                repo.addBloomPlan(plan)
                etTitle.text.clear()
            }
        }

        // Collects only while the screen is at least STARTED. Returning to the foreground restarts
        // the collection and redraws the latest plans.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.observeBloomPlans().collect { bindPlans(it) }
            }
        }
    }

    /**
     * Every emission rebuilds all rows from scratch instead of updating them in place.
     */
    private fun bindPlans(plans: List<BloomPlanEntity>) {
        val container = findViewById<LinearLayout>(R.id.list_container)
        container.removeAllViews()
        findViewById<View>(R.id.tv_empty).isVisible = plans.isEmpty()
        plans.forEach { plan ->
            val row = layoutInflater.inflate(R.layout.item_tool_row, container, false)
            // A plan counts as checked once its current stage appears in checkedList().
            val checked = plan.stage in plan.checkedList()
            row.findViewById<TextView>(R.id.tv_title).text = plan.title
            row.findViewById<TextView>(R.id.tv_sub).text = getString(
                if (checked) R.string.bloom_row_checked_fmt else R.string.bloom_row_fmt,
                getString(DiaryPhenology.labelRes(plan.stage)),
                dateFmt.format(Date(plan.targetMillis))
            )
            // Only a plan still waiting on its stage can be checked.
            row.findViewById<TextView>(R.id.btn_primary).apply {
                isVisible = !checked
                setText(R.string.bloom_check)
                setOnClickListener {
                    lifecycleScope.launch {
                        // Appends the current stage and joins with "|": a checked list [a] with
                        // stage b is stored as "a|b". The observer's next emission redraws the row
                        // with the check button hidden.
                        repo.updateBloomPlan(
                            plan.copy(checkedStages = (plan.checkedList() + plan.stage).joinToString("|"))
                        )
                    }
                }
            }
            row.findViewById<TextView>(R.id.btn_secondary).apply {
                isVisible = true
                setText(R.string.tools_delete)
                // The row vanishes when the observer re-emits the list without this plan.
                setOnClickListener { lifecycleScope.launch { repo.deleteBloomPlan(plan.id) } }
            }
            container.addView(row)
        }
    }
}

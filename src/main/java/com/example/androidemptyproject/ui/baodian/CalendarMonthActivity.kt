/*
 * Shows one month of a flower calendar for the module and region given in the launching Intent.
 * Plants are grouped into sow, plant, cut, transplant and harvest sections, each made of tappable
 * chips. onCreate first loads the "care" categories into careLookup, then loads the calendar and
 * passes the matching month's row to bindRow. Tapping a chip calls openPlant, which matches the
 * plant name against careLookup and opens that category's first article. Callers launch the screen
 * through start, which writes the three extras that onCreate reads.
 */
package com.example.androidemptyproject.ui.baodian

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.data.LocalBaodianFallback
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.base.NetworkResult
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.util.SystemBars
import com.google.android.flexbox.FlexboxLayout

import kotlinx.coroutines.launch

class CalendarMonthActivity : AppCompatActivity() {

    private val repo = FlowerBaodianRepository()
    /**
     * Filled in onCreate before any chip exists, so a tap always finds the loaded list. It stays
     * empty until the coroutine assigns it.
     */
    private var careLookup: List<FlowerCategoryDto> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_calendar_month)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        // Without a module code there is nothing to query, so the activity closes and the return
        // skips the rest of onCreate.
        val module = intent.getStringExtra(EXTRA_MODULE) ?: run {
            finish()
            return
        }
        val region = intent.getStringExtra(EXTRA_REGION).orEmpty()
        // Defaults to 0 when the extra is absent; then only a row whose month is 0 can match.
        val month = intent.getIntExtra(EXTRA_MONTH, 0)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.calendar_month_title, region, month)
        val progress = findViewById<ProgressBar>(R.id.progress)
        val host = findViewById<LinearLayout>(R.id.sections_host)

        lifecycleScope.launch {
            progress.isVisible = true
            host.removeAllViews()
            // Care categories are loaded before the calendar so openPlant has something to search.
            // A network error swaps in the local list rather than leaving careLookup empty.
            careLookup = when (val r = repo.categories(FlowerBaodianRepository.MODULE_CARE)) {
                is NetworkResult.Success -> r.data
                is NetworkResult.Failure -> LocalBaodianFallback.categories(FlowerBaodianRepository.MODULE_CARE)
            }
            when (val res = repo.calendar(module, regionName = region)) {
                is NetworkResult.Success -> {
                    // Only the first row whose month equals the requested one is used. For
                    // example, month 4 picks the row with month 4, and with no such row the
                    // empty-month text appears instead.
                    val row = res.data.firstOrNull { it.month == month }
                    if (row == null) {
                        host.addView(TextView(this@CalendarMonthActivity).apply {
                            setText(R.string.calendar_empty_month)
                        })
                    } else {
                        bindRow(host, row)
                    }
                }
                is NetworkResult.Failure -> {
                    host.addView(TextView(this@CalendarMonthActivity).apply {
                        // On failure the error message takes the place of all sections, and the
                        // progress bar is still hidden below.
                        text = res.message
                    })
                }
            }
            progress.isGone = true
        }
    }

    private fun bindRow(host: LinearLayout, row: FlowerCalendarRowDto) {
        // Clearing again means bindRow never stacks sections on top of earlier content in host.
        host.removeAllViews()
        listOf(
            getString(R.string.cal_section_sow) to row.sowing,
            getString(R.string.cal_section_plant) to row.planting,
            getString(R.string.cal_section_cut) to row.cutting,
            getString(R.string.cal_section_move) to row.transplant,
            getString(R.string.cal_section_harvest) to row.harvest,
        ).forEach { (title, raw) ->
            val names = splitPlants(raw)
            // An action with no listed plants gets no section at all, so a row with every field
            // blank leaves host empty.
            if (names.isEmpty()) return@forEach
            val section = layoutInflater.inflate(R.layout.item_calendar_section, host, false)
            section.findViewById<TextView>(R.id.tv_action_title).text = title
            val flex = section.findViewById<FlexboxLayout>(R.id.flex_chips)
            names.forEach { name ->
                val chip = TextView(this).apply {
                    text = name
                    textSize = 13f
                    // Padding and margins are raw pixels, not dp, so chip spacing varies with
                    // screen density.
                    setPadding(20, 12, 20, 12)
                    setBackgroundResource(R.drawable.bg_calendar_chip)
                    layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(0, 0, 12, 12)
                    }
                    // Keeps each chip at least the touch-target height, even when the 13sp text
                    // would be shorter.
                    minHeight = resources.getDimensionPixelSize(R.dimen.min_touch)
                    setOnClickListener { openPlant(name) }
                }
                flex.addView(chip)
            }
            host.addView(section)
        }
    }

    private fun openPlant(plantName: String) {
        // Matching is by substring in list order. For example, plant "rose" matches a category
        // named "rose care", and the first such category wins.
        val cat = careLookup.firstOrNull { it.name.contains(plantName) }
        if (cat == null) {
            // Local fallback categories open their detail page directly
            val local = LocalBaodianFallback.categories(FlowerBaodianRepository.MODULE_CARE).firstOrNull { it.name.contains(plantName) }
            if (local != null) {
                ArticleDetailActivity.start(this, local.id)
                return
            }
            Toast.makeText(this, R.string.baodian_no_plant_detail, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // Asks for a single article in the category and opens it. An empty page or any failed
            // result shows the same no-article toast.
            when (val res = repo.articles(categoryId = cat.id, pageSize = 1)) {
                is NetworkResult.Success -> {
                    val art = res.data.items.firstOrNull()
                    if (art != null) ArticleDetailActivity.start(this@CalendarMonthActivity, art.id)
                    else Toast.makeText(this@CalendarMonthActivity, R.string.baodian_no_article, Toast.LENGTH_SHORT).show()
                }
                else ->
                    Toast.makeText(this@CalendarMonthActivity, R.string.baodian_no_article, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun splitPlants(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        // Splits on the ideographic comma, ASCII and full-width commas, and ASCII and full-width
        // semicolons. For example, "A、B, ,C" becomes [A, B, C] after trimming and dropping empty
        // pieces.
        return raw.split("、", ",", "，", ";", "；")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    companion object {
        private const val EXTRA_MODULE = "module"
        private const val EXTRA_REGION = "region"
        private const val EXTRA_MONTH = "month"

        /**
         * The extra keys are private, so start is the only way to supply module, region and month
         * under the keys and types onCreate expects.
         */
        fun start(context: Context, moduleCode: String, region: String, month: Int) {
            context.startActivity(
                Intent(context, CalendarMonthActivity::class.java)
                    .putExtra(EXTRA_MODULE, moduleCode)
                    .putExtra(EXTRA_REGION, region)
                    .putExtra(EXTRA_MONTH, month),
            )
        }
    }
}

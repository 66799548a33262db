/*
 * Shows a before-and-after photo comparison for one plant. reload reads all plants and their diary
 * entries from the local repository and keeps only plants with at least two entries that carry an
 * image. It shows those plants as selectable chips, then fills the two image slots from the
 * selected plant's first and last photo entries, in the order the repository returns them, with
 * their dates, titles and the whole-day span between them. onCreate, onResume and each chip tap
 * all rerun reload, which rebuilds the views, so selectedPlantId is the only state kept between
 * runs.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/** 同一盆栽前后对比 */
class GrowthCompareActivity : AppCompatActivity() {

    private lateinit var repo: LocalDataRepository
    private var plants = emptyList<PlantEntity>()
    /**
     * 0 means nothing is chosen yet; reload replaces it with the first eligible plant when it is 0
     * or that plant is no longer eligible.
     */
    private var selectedPlantId: Long = 0L

    private val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growth_compare)
        repo = LocalDataRepository(this)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.compare_title)
        findViewById<TextView>(R.id.btn_write).setOnClickListener {
            startActivity(WriteDiaryActivity.intent(this, plantId = selectedPlantId))
        }

        lifecycleScope.launch { reload() }
    }

    override fun onResume() {
        super.onResume()
        // onCreate assigns repo before any resume, so this reloads each time the activity returns
        // to the foreground and picks up diary changes made meanwhile.
        if (::repo.isInitialized) {
            lifecycleScope.launch { reload() }
        }
    }

    private suspend fun reload() {
        plants = repo.allPlants()
        // Only plants with at least two photo entries can be compared
        val diaryByPlant = plants.associate { p ->
            val list = repo.diariesForPlant(p.id).filter { !it.imageUri.isNullOrBlank() }
            p.id to list
        }.filter { it.value.size >= 2 }

        val eligible = plants.filter { diaryByPlant.containsKey(it.id) }
        val chipRow = findViewById<LinearLayout>(R.id.plant_chip_row)
        // The chip row is rebuilt from scratch on every run, so the highlighted chip always
        // matches the current selectedPlantId.
        chipRow.removeAllViews()

        if (eligible.isEmpty()) {
            findViewById<View>(R.id.empty_block).visibility = View.VISIBLE
            findViewById<View>(R.id.compare_block).visibility = View.GONE
            findViewById<View>(R.id.tv_pick).visibility = View.GONE
            return
        }
        findViewById<View>(R.id.tv_pick).visibility = View.VISIBLE
        findViewById<View>(R.id.empty_block).visibility = View.GONE
        if (selectedPlantId == 0L || eligible.none { it.id == selectedPlantId }) {
            selectedPlantId = eligible.first().id
        }
        for (p in eligible) {
            chipRow.addView(
                ObserveChips.textChip(
                    this,
                    p.name,
                    selectedPlantId == p.id
                ) {
                    // A tap stores the new selection and runs a full reload, which redraws both
                    // the chips and the comparison block.
                    selectedPlantId = p.id
                    lifecycleScope.launch { reload() }
                }
            )
        }

        val list = diaryByPlant[selectedPlantId] ?: return
        val first = list.first()
        val last = list.last()

        findViewById<View>(R.id.compare_block).visibility = View.VISIBLE
        // toDays truncates, so entries 36 hours apart show as 1 day; if the last entry is older
        // than the first, the negative span is clamped to 0.
        val days = TimeUnit.MILLISECONDS.toDays(last.createdAt - first.createdAt).toInt().coerceAtLeast(0)
        findViewById<TextView>(R.id.tv_span).text = getString(R.string.compare_span, days)

        findViewById<ImageView>(R.id.iv_first).load(first.imageUri)
        findViewById<ImageView>(R.id.iv_latest).load(last.imageUri)
        findViewById<TextView>(R.id.tv_first_meta).text =
            dateFmt.format(Date(first.createdAt)) + " · " + first.title
        findViewById<TextView>(R.id.tv_latest_meta).text =
            dateFmt.format(Date(last.createdAt)) + " · " + last.title
    }
}

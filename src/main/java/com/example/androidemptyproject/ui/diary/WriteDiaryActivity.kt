/*
 * Diary editor: title, content, a linked plant (spinner preselected from the intent's plant id),
 * a phenology stage and an optional photo. Saving refuses empty content with a field error;
 * otherwise it inserts the diary through LocalDataRepository and finishes.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantImageStorage
import com.example.androidemptyproject.util.SystemBars
import kotlinx.coroutines.launch

/** 写观察日记 */
class WriteDiaryActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the plant load and before save can run.
     */
    private lateinit var repo: LocalDataRepository
    /**
     * Its adapter is set only after allPlants returns, so until then the spinner is empty.
     */
    private lateinit var spPlant: Spinner
    private lateinit var spPheno: Spinner
    /** Spinner position 0 is "no plant"; position i is plants[i - 1]. */
    private var plants = emptyList<PlantEntity>()
    /**
     * Null until a picture is picked; each new pick replaces the previous value and preview.
     */
    private var imageUri: String? = null

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        // When persistImage returns null, the raw content uri string is kept instead of a copied
        // file.
        imageUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        findViewById<ImageView>(R.id.iv_photo).load(imageUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_write_diary)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        repo = LocalDataRepository(this)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.write_diary_title)
        spPlant = findViewById(R.id.sp_plant)
        spPheno = findViewById(R.id.sp_phenology)
        // Position 0 is "none"; position i is DiaryPhenology.KEYS[i - 1].
        spPheno.adapter = spinnerAdapter(
            listOf(getString(R.string.write_diary_no_pheno)) + DiaryPhenology.KEYS.map { getString(DiaryPhenology.labelRes(it)) },
        )
        // The picker is limited to images by the MIME filter; tapping the preview starts a new
        // pick.
        findViewById<View>(R.id.iv_photo).setOnClickListener { pickImage.launch("image/*") }
        findViewById<View>(R.id.btn_save).setOnClickListener { save() }

        // This is 0 when the caller passed no plant, the same as the default of intent().
        val given = intent.getLongExtra(EXTRA_PLANT_ID, 0)
        lifecycleScope.launch {
            // plants is assigned before the adapter is built from it, so the position-to-plant
            // mapping used by save matches what the spinner shows.
            plants = repo.allPlants()
            // Position 0 is the "no plant" entry, so with plants A and B the spinner lists none, A
            // and B.
            spPlant.adapter = spinnerAdapter(listOf(getString(R.string.write_diary_no_plant)) + plants.map { it.name })
            // An unknown or zero id gives index -1, so the spinner stays on "no plant".
            spPlant.setSelection(plants.indexOfFirst { it.id == given } + 1)
        }
    }

    /**
     * Both spinners share this adapter setup: compact item layout when closed and the dropdown
     * layout when open.
     */
    private fun spinnerAdapter(items: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
            .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

    /**
     * Only content is required; the title may be left empty.
     */
    private fun save() {
        val etContent = findViewById<EditText>(R.id.et_content)
        // Trimmed first, so content that is only whitespace counts as empty and is refused.
        val content = etContent.text.toString().trim()
        if (content.isEmpty()) {
            etContent.error = getString(R.string.write_diary_content_required)
            return
        }
        // The spinner maps back to plants shifted by one, so position 2 gives plants[1]. Before
        // the plant list has loaded, the spinner has no adapter, its position is -1, and the diary
        // is saved with plantId 0.
        val plantPos = spPlant.selectedItemPosition
        // Position 1 gives DiaryPhenology.KEYS[0]; position 0 stores an empty phenology.
        val phenoPos = spPheno.selectedItemPosition
        // Any fields not passed here, such as createdAt, use the entity's own defaults.
        val diary = DiaryEntity(
            plantId = if (plantPos > 0) plants[plantPos - 1].id else 0,
            title = findViewById<EditText>(R.id.et_title).text.toString().trim(),
            content = content,
            phenology = if (phenoPos > 0) DiaryPhenology.KEYS[phenoPos - 1] else "",
            imageUri = imageUri,
        )
        // The toast and finish run only after addDiary returns, so the editor closes only once the
        // insert call has completed.
        lifecycleScope.launch {
            repo.addDiary(diary)
            Toast.makeText(this@WriteDiaryActivity, R.string.write_diary_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        /**
         * Read in onCreate with a default of 0, which means no plant is preselected.
         */
        private const val EXTRA_PLANT_ID = "plant_id"

        /** plantId 0 opens the editor with no plant linked. */
        fun intent(context: Context, plantId: Long = 0): Intent =
            Intent(context, WriteDiaryActivity::class.java).putExtra(EXTRA_PLANT_ID, plantId)
    }
}

/*
 * Form for a new plant: name, soil type, watering interval, status, tags, note and an optional
 * cover photo picked from the gallery and copied in by PlantImageStorage. Saving refuses an empty
 * name with a field error; otherwise it inserts the plant through LocalDataRepository and
 * finishes, and the screens observing plants pick it up from their flows.
 */
package com.example.androidemptyproject.ui.plant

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
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantImageStorage
import com.example.androidemptyproject.util.SystemBars
import kotlinx.coroutines.launch

/** 添加植物 */
class AddPlantActivity : AppCompatActivity() {

    private lateinit var repo: LocalDataRepository
    /** Status codes in the spinner's order. */
    private val statuses = listOf(PlantEntity.STATUS_HEALTHY, PlantEntity.STATUS_DORMANT, PlantEntity.STATUS_SICK)
    private var coverUri: String? = null

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        coverUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        findViewById<ImageView>(R.id.iv_photo).load(coverUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_add_plant)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        repo = LocalDataRepository(this)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.add_plant_title)
        findViewById<Spinner>(R.id.sp_status).adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            statuses.map { PlantDisplayHelper.statusLabel(this, it) },
        ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
        findViewById<View>(R.id.iv_photo).setOnClickListener { pickImage.launch("image/*") }
        findViewById<View>(R.id.btn_save).setOnClickListener { save() }
    }

    private fun save() {
        val etName = findViewById<EditText>(R.id.et_name)
        val name = etName.text.toString().trim()
        if (name.isEmpty()) {
            etName.error = getString(R.string.add_plant_name_required)
            return
        }
        // An empty or unreadable interval keeps the entity's default of 7 days; the least is 1.
        val interval = findViewById<EditText>(R.id.et_interval).text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 7
        val plant = PlantEntity(
            name = name,
            status = statuses[findViewById<Spinner>(R.id.sp_status).selectedItemPosition],
            tags = findViewById<EditText>(R.id.et_tags).text.toString().trim(),
            soilType = findViewById<EditText>(R.id.et_soil).text.toString().trim(),
            waterIntervalDays = interval,
            coverUri = coverUri,
            note = findViewById<EditText>(R.id.et_note).text.toString().trim().ifEmpty { null },
        )
        lifecycleScope.launch {
            repo.addPlant(plant)
            Toast.makeText(this@AddPlantActivity, R.string.add_plant_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}

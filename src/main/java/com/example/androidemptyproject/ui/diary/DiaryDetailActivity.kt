/*
 * Shows one diary entry: title, date with its plant's name and phenology label, content and photo.
 * Delete asks for confirmation, removes the row through LocalDataRepository and finishes. A
 * missing id or row just finishes.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.util.SystemBars
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** 日记详情 */
class DiaryDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the load coroutine starts or any button can be tapped, so the
     * lateinit is always set when the coroutine or confirmDelete reads it.
     */
    private lateinit var repo: LocalDataRepository
    /**
     * Read once from the intent and stays 0 when EXTRA_ID is missing; the load coroutine and the
     * delete both use this same value.
     */
    private var diaryId: Long = 0

    /**
     * Formats createdAt, taken as epoch milliseconds by Date, to year-month-day and hour:minute.
     * SimpleDateFormat is not thread-safe, and here it is only called from lifecycleScope code,
     * which resumes on the main thread.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_diary_detail)
        // Only the header takes the top and side insets, so the toolbar clears the status bar
        // while the content scrolls edge to edge.
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        repo = LocalDataRepository(this)
        diaryId = intent.getLongExtra(EXTRA_ID, 0)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.diary_detail_title)
        findViewById<View>(R.id.btn_delete).setOnClickListener { confirmDelete() }

        // The lookup runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the row arrives.
        lifecycleScope.launch {
            val diary = repo.getDiary(diaryId)
            // With no row, nothing is bound and the screen closes.
            if (diary == null) {
                finish()
                return@launch
            }
            // plantId 0 means no plant is linked. A plant that no longer exists also gives an
            // empty name through orEmpty, and that part is then dropped from the meta line.
            val plantName = if (diary.plantId != 0L) repo.getPlant(diary.plantId)?.name.orEmpty() else ""
            // A blank phenology skips the label lookup, so labelRes is only asked for non-blank
            // keys.
            val pheno = if (diary.phenology.isNotBlank()) getString(DiaryPhenology.labelRes(diary.phenology)) else ""
            findViewById<TextView>(R.id.tv_title).text = diary.title
            // Blank parts are dropped, like the home feed's rows.
            findViewById<TextView>(R.id.tv_meta).text =
                listOf(dateFmt.format(Date(diary.createdAt)), plantName, pheno)
                    .filter { it.isNotBlank() }.joinToString(" · ")
            findViewById<TextView>(R.id.tv_content).text = diary.content
            findViewById<ImageView>(R.id.iv_photo).apply {
                // The photo is hidden for a null or blank uri, and Coil is only asked to load when
                // there is something to show.
                isVisible = !diary.imageUri.isNullOrBlank()
                if (isVisible) load(diary.imageUri)
            }
        }
    }

    /**
     * The row is not removed until the positive button is pressed; cancel just closes the dialog.
     */
    private fun confirmDelete() {
        AlertDialog.Builder(this)
            .setMessage(R.string.diary_delete_confirm)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.diary_delete) { _, _ ->
                lifecycleScope.launch {
                    // finish waits for deleteDiary to return, so the screen closes only after the
                    // delete call completes.
                    repo.deleteDiary(diaryId)
                    finish()
                }
            }
            .show()
    }

    companion object {
        private const val EXTRA_ID = "diary_id"

        /**
         * This is the way other screens open a diary, for example the pest rows of
         * LeafClinicActivity; the id must be a stored diary's id, or onCreate just finishes.
         */
        fun start(context: Context, id: Long) {
            context.startActivity(Intent(context, DiaryDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}

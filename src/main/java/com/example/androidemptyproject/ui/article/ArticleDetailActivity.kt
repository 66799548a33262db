/*
 * Shows one handbook article: title, module and category, view and like counts, an optional cover
 * loaded with Coil, and the HTML body rendered into a TextView. The article id comes from the
 * launching Intent; the article is loaded once in onCreate through FlowerBaodianRepository, whose
 * local fallback answers for the bundled ids. A failed load hides the article views and shows the
 * failure message instead.
 */
package com.example.androidemptyproject.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coil.load
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.net.api.FlowerArticleDto
import com.example.androidemptyproject.net.base.NetworkResult
import com.example.androidemptyproject.util.SystemBars
import kotlinx.coroutines.launch

class ArticleDetailActivity : AppCompatActivity() {

    private val repo = FlowerBaodianRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_article_detail)
        SystemBars.applySystemBarInsets(findViewById(R.id.header_bar), top = true, horizontal = true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        val id = intent.getIntExtra(EXTRA_ID, 0)
        val progress = findViewById<ProgressBar>(R.id.progress)
        val tvError = findViewById<TextView>(R.id.tv_error)
        val body = findViewById<android.view.View>(R.id.article_body)

        lifecycleScope.launch {
            progress.isVisible = true
            when (val r = repo.article(id)) {
                is NetworkResult.Success -> bind(r.data)
                is NetworkResult.Failure -> {
                    body.isGone = true
                    tvError.isVisible = true
                    tvError.text = getString(R.string.article_load_failed, r.message)
                }
            }
            progress.isGone = true
        }
    }

    private fun bind(a: FlowerArticleDto) {
        findViewById<TextView>(R.id.tv_article_title).text = a.title
        findViewById<TextView>(R.id.tv_meta).text = listOfNotNull(a.moduleName, a.categoryName)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        findViewById<TextView>(R.id.tv_stats).text = getString(R.string.article_stats, a.viewCount, a.likeCount)
        val cover = findViewById<ImageView>(R.id.iv_cover)
        val url = a.coverUrl?.trim().orEmpty()
        cover.isVisible = url.isNotEmpty()
        if (url.isNotEmpty()) cover.load(url)
        findViewById<TextView>(R.id.tv_content).text =
            HtmlCompat.fromHtml(a.content.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    companion object {
        private const val EXTRA_ID = "article_id"

        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, ArticleDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}

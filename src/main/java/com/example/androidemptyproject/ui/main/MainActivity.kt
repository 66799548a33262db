/*
 * The launcher screen: hosts the home, handbook and discover tabs above a bottom bar. Each tab's
 * fragment is added once and then shown or hidden, so it keeps its state. A handbook module code
 * passed in the launch intent waits until CategoryFragment asks for it with
 * consumePendingBaodianModule, which hands it out once.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.SystemBars

class MainActivity : AppCompatActivity() {

    private var pendingBaodianModule: String? = null
    private lateinit var tabs: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_main)
        SystemBars.applySystemBarInsets(findViewById(R.id.bottom_bar), bottom = true, horizontal = true)
        pendingBaodianModule = intent.getStringExtra(EXTRA_BAODIAN_MODULE)
        tabs = listOf(R.id.tab_home, R.id.tab_category, R.id.tab_discover).map { findViewById(it) }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { showTab(i) } }
        showTab(if (pendingBaodianModule != null) TAB_CATEGORY else TAB_HOME)
    }

    /** Returns the waiting module code once; later calls return null. */
    fun consumePendingBaodianModule(): String? = pendingBaodianModule.also { pendingBaodianModule = null }

    private fun showTab(index: Int) {
        val fm = supportFragmentManager
        val existing = fm.findFragmentByTag(TAGS[index])
        val tx = fm.beginTransaction()
        TAGS.forEachIndexed { i, tag ->
            val f = fm.findFragmentByTag(tag)
            when {
                i != index -> f?.let { tx.hide(it) }
                f == null -> tx.add(R.id.main_container, newTab(i), tag)
                else -> tx.show(f)
            }
            tabs[i].setTextColor(ContextCompat.getColor(this, if (i == index) R.color.leaf_dark else R.color.ink_muted))
        }
        tx.commitNow()
        // A new CategoryFragment takes the pending module itself once its rail is loaded.
        if (existing is CategoryFragment && pendingBaodianModule != null) existing.applyPendingModule()
    }

    private fun newTab(index: Int): Fragment = when (index) {
        TAB_HOME -> HomeFragment()
        TAB_CATEGORY -> CategoryFragment()
        else -> DiscoverFragment()
    }

    companion object {
        const val EXTRA_BAODIAN_MODULE = "baodian_module"
        private const val TAB_HOME = 0
        private const val TAB_CATEGORY = 1
        private val TAGS = listOf("home", "category", "discover")
    }
}

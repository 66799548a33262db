/*
 * Robolectric checks of MainActivity's tabs, looked up by fragment tag: Home is shown first and is
 * hidden once Discover is chosen. A start with EXTRA_BAODIAN_MODULE opens the handbook tab instead
 * of Home, and the pending module can be taken from the activity only once.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.example.androidemptyproject.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById<View>(R.id.rv_feed))
        assertNotNull(activity.findViewById<View>(R.id.fab_compose))
        activity.findViewById<View>(R.id.tab_discover).performClick()
        // Switching tabs hides Home instead of removing it, so its fragment is still found by tag.
        val home = activity.supportFragmentManager.findFragmentByTag("home")!!
        assertTrue(home.isHidden)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("discover")!!.isVisible)
    }

    @Test
    fun pendingModuleOpensHandbookAndIsHandedOutOnce() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_BAODIAN_MODULE, "wiki")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("category")!!.isVisible)
        // The handbook tab has already taken the module, so a second call gives null.
        assertNull(activity.consumePendingBaodianModule())
        // When the activity starts with a module, the Home fragment is never added.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("home"))
    }
}

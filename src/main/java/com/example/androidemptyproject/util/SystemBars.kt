/*
 * Edge-to-edge helpers: screens draw behind the status and navigation bars, and the bar views that
 * must stay clear of them get the system bar insets added to their own padding.
 */
package com.example.androidemptyproject.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

object SystemBars {
    fun enableEdgeToEdge(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    /**
     * Adds the system bar insets to the view's padding on the chosen sides: top for the status
     * bar, bottom for the navigation bar, horizontal for both side edges. The padding the view had
     * at this call is kept as the base, so repeated inset passes do not add up.
     */
    fun applySystemBarInsets(
        view: View,
        top: Boolean = false,
        bottom: Boolean = false,
        horizontal: Boolean = false,
    ) {
        val left0 = view.paddingLeft
        val top0 = view.paddingTop
        val right0 = view.paddingRight
        val bottom0 = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                left0 + if (horizontal) bars.left else 0,
                top0 + if (top) bars.top else 0,
                right0 + if (horizontal) bars.right else 0,
                bottom0 + if (bottom) bars.bottom else 0,
            )
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}

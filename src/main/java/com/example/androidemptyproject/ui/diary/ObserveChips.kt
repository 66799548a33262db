/*
 * Builds the small pill-shaped text chips used by the diary screens' filter and picker rows. The
 * selected chip gets the selected background and the dark leaf text colour.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

object ObserveChips {
    fun textChip(context: Context, label: String, selected: Boolean, onClick: () -> Unit): TextView =
        TextView(context).apply {
            text = label
            textSize = 13f
            val pad = context.resources.getDimensionPixelSize(R.dimen.space_xs)
            setPadding(pad * 3, pad, pad * 3, pad)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { marginEnd = pad * 2 }
            setBackgroundResource(if (selected) R.drawable.bg_chip_selected else R.drawable.bg_card_rounded)
            setTextColor(ContextCompat.getColor(context, if (selected) R.color.leaf_dark else R.color.text_dark))
            setOnClickListener { onClick() }
        }
}

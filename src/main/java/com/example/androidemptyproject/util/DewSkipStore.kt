/*
 * Remembers plants whose watering the user skipped for today. A skip is stored as the local date
 * it was made on, so it ends by itself when the day changes. App.onCreate calls init before
 * anything reads it.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DewSkipStore {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("dew_skip", Context.MODE_PRIVATE)
    }

    fun isSkipped(plantId: Long): Boolean = prefs.getString(key(plantId), null) == today()

    /** Leaves the plant out of today's watering queue until the day ends. */
    fun skipOneDay(plantId: Long) {
        prefs.edit().putString(key(plantId), today()).apply()
    }

    fun clear(plantId: Long) {
        prefs.edit().remove(key(plantId)).apply()
    }

    private fun key(plantId: Long) = "skip_$plantId"

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}

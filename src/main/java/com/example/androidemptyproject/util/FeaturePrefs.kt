/*
 * Small feature flags and the daily check-in record, kept in SharedPreferences. Check-ins are
 * stored as the set of local dates ("yyyy-MM-dd") on which the user checked in. App.onCreate
 * calls init before anything reads it. The time functions take `now` so a day boundary can be
 * chosen by the caller; screens use the default, the current time.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object FeaturePrefs {
    private const val KEY_SOLAR_DISMISSED = "solar_card_dismissed"
    private const val KEY_CHECK_IN_DAYS = "check_in_days"

    private val WEEK_LABELS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("feature_prefs", Context.MODE_PRIVATE)
    }

    fun dismissSolarCard() {
        prefs.edit().putBoolean(KEY_SOLAR_DISMISSED, true).apply()
    }

    fun isSolarCardDismissed(): Boolean = prefs.getBoolean(KEY_SOLAR_DISMISSED, false)

    fun isCheckedInToday(now: Long = System.currentTimeMillis()): Boolean =
        dayKey(calendarAt(now)) in checkInDays()

    /**
     * Consecutive checked-in days ending today, or ending yesterday while today is not checked in
     * yet (the streak is still alive until today ends). 0 when neither day is checked in.
     */
    fun getCheckInStreak(now: Long = System.currentTimeMillis()): Int {
        val days = checkInDays()
        val cal = calendarAt(now)
        if (dayKey(cal) !in days) cal.add(Calendar.DAY_OF_YEAR, -1)
        var streak = 0
        while (dayKey(cal) in days) {
            streak++
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    /** Records today's check-in (once per day) and returns the streak including today. */
    fun performCheckIn(now: Long = System.currentTimeMillis()): Int {
        val days = checkInDays() + dayKey(calendarAt(now))
        prefs.edit().putStringSet(KEY_CHECK_IN_DAYS, days).apply()
        return getCheckInStreak(now)
    }

    /** The last [days] days, oldest first and today last, each with whether it was checked in. */
    fun recentCheckInStatus(days: Int, now: Long = System.currentTimeMillis()): List<CheckInDayUi> {
        val checked = checkInDays()
        val cal = calendarAt(now)
        cal.add(Calendar.DAY_OF_YEAR, -(days - 1))
        return List(days) { i ->
            val day = CheckInDayUi(
                weekLabel = WEEK_LABELS[cal.get(Calendar.DAY_OF_WEEK) - 1],
                labelDate = "${cal.get(Calendar.MONTH) + 1}/${cal.get(Calendar.DAY_OF_MONTH)}",
                checked = dayKey(cal) in checked,
                isToday = i == days - 1,
            )
            cal.add(Calendar.DAY_OF_YEAR, 1)
            day
        }
    }

    private fun checkInDays(): Set<String> = prefs.getStringSet(KEY_CHECK_IN_DAYS, emptySet()).orEmpty().toSet()

    private fun calendarAt(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

    private fun dayKey(cal: Calendar): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
}

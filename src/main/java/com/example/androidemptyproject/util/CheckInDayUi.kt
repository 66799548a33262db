/*
 * One day cell of the check-in sheet, as FeaturePrefs.recentCheckInStatus gives it.
 */
package com.example.androidemptyproject.util

data class CheckInDayUi(
    /** For example "周一". */
    val weekLabel: String,
    /** Month and day, for example "3/7". */
    val labelDate: String,
    val checked: Boolean,
    val isToday: Boolean
)

/*
 * Watering schedule arithmetic in whole local calendar days. The schedule starts from the plant's
 * last care, or from the day it was added when it was never cared for.
 */
package com.example.androidemptyproject.util

import com.example.androidemptyproject.data.local.PlantEntity
import java.util.Calendar
import java.util.concurrent.TimeUnit

object CareScheduleHelper {
    /**
     * Days left until the next watering: positive ahead of time, 0 on the due day, negative when
     * overdue. For example, interval 7 and last care 3 days ago give 4; 9 days ago gives -2. An
     * interval below 1 counts as 1.
     */
    fun daysUntilWater(plant: PlantEntity, now: Long = System.currentTimeMillis()): Int {
        val base = if (plant.lastCareAt > 0) plant.lastCareAt else plant.addedAt
        val elapsed = TimeUnit.MILLISECONDS.toDays(startOfDay(now) - startOfDay(base) + TimeUnit.HOURS.toMillis(12))
        return plant.waterIntervalDays.coerceAtLeast(1) - elapsed.toInt()
    }

    private fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}

/*
 * The gardener level shown on the passport, from the check-in streak, the number of plants and
 * this month's care count.
 */
package com.example.androidemptyproject.data

object MineLevelHelper {
    /**
     * Points needed for levels 2, 3, ...; below the first threshold the level is 1, and the level
     * stops at 1 + the number of thresholds.
     */
    private val THRESHOLDS = intArrayOf(10, 30, 60, 100, 150, 220, 300, 400, 520)

    /**
     * Points are streak + 3 × plantCount + monthCare. For example streak 2, 2 plants and 2 cares
     * give 10 points, level 2; 9 points stay level 1.
     */
    fun computeLevel(streak: Int, plantCount: Int, monthCare: Int): Int {
        val points = streak + plantCount * 3 + monthCare
        return 1 + THRESHOLDS.count { points >= it }
    }
}

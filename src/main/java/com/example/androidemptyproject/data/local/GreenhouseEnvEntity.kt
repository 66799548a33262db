/*
 * Room row for one greenhouse assessment: room conditions, soil mix percentages, advice and sync
 * status. Risk warnings are kept as one pipe-separated string.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 暖棚环境记录（本地数据库实体） */
@Entity(tableName = "greenhouse_env_records")
data class GreenhouseEnvEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val targetPlantId: Long = 0,
    val targetPlantName: String = "",
    val roomOrientation: String,
    val sunlightHours: Int,
    val ventilationLevel: String,
    val temperatureC: Int,
    val potMaterial: String,
    val adaptationScore: Int,
    val riskWarnings: String = "",
    val soilMixSummary: String,
    val peatPct: Int,
    val perlitePct: Int,
    val pineBarkPct: Int,
    val akadamaPct: Int,
    val recommendedIntervalDays: Int,
    val adviceSummary: String = "",
    val syncState: String = SYNC_PENDING,
    val syncReceiptId: String = "",
    val syncedAt: Long = 0,
    val appliedToPlant: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * For example, "Cold | |Draft" gives [Cold, Draft], and an empty string gives an empty list.
     */
    fun warningList(): List<String> =
        riskWarnings.split("|").map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        /**
         * Records default to PENDING, and MockGreenhouseSyncRepository switches them to SYNCED.
         */
        const val SYNC_PENDING = "PENDING"
        const val SYNC_SYNCED = "SYNCED"
    }
}

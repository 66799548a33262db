/*
 * Room row for one of the user's plants: profile fields, health status, watering interval and the
 * time of its last care. Tags are kept as one comma-separated string.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 我的植物（本地数据库实体） */
@Entity(tableName = "plants")
data class PlantEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** One of STATUS_HEALTHY, STATUS_DORMANT, STATUS_SICK. */
    val status: String = STATUS_HEALTHY,
    val tags: String = "",
    val soilType: String = "",
    val waterIntervalDays: Int = 7,
    val coverUri: String? = null,
    val note: String? = null,
    val pinned: Boolean = false,
    /** Soil mix and interval copied from an applied greenhouse record; empty and 0 until then. */
    val soilMixHint: String = "",
    val recommendedIntervalDays: Int = 0,
    /** Time of the latest care log, 0 when the plant was never cared for. */
    val lastCareAt: Long = 0,
    val addedAt: Long = System.currentTimeMillis()
) {
    /**
     * For example, "蕨类, 室内，" gives [蕨类, 室内]; both ASCII and full-width commas separate.
     */
    fun tagList(): List<String> =
        tags.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        const val STATUS_HEALTHY = "healthy"
        const val STATUS_DORMANT = "dormant"
        const val STATUS_SICK = "sick"
    }
}

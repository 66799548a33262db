/*
 * Room row for one care action on a plant (water, fertilize, prune, repot or status), with an
 * optional note and photo.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 养护记录（本地数据库实体） */
@Entity(tableName = "care_logs")
data class CareLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val plantId: Long,
    /** "water", "fertilize", "prune", "repot" or "status". */
    val type: String,
    val note: String? = null,
    val imageUri: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)

/** One row of CareLogDao.observeLogCounts: how many logs a plant has. */
data class PlantLogCount(
    val plantId: Long,
    val count: Int
)

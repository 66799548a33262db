/*
 * Room row for one observation diary entry, optionally linked to a plant (plantId 0 means none),
 * with a phenology key such as "bud" and an optional photo.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 观察日记（本地数据库实体） */
@Entity(tableName = "diaries")
data class DiaryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val plantId: Long = 0,
    val title: String,
    val content: String = "",
    /** A DiaryPhenology key, or empty when none was chosen. */
    val phenology: String = "",
    val imageUri: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)

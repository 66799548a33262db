/*
 * Room row for one bloom plan: a target bloom time for a plant, its current stage and the stages
 * already checked off. Checked stages are kept as one pipe-separated string.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 开花计划（本地数据库实体） */
@Entity(tableName = "bloom_plans")
data class BloomPlanEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val plantId: Long = 0,
    val title: String,
    /** The stage the plan is waiting for; it counts as pending until it appears in checkedStages. */
    val stage: String,
    val checkedStages: String = "",
    val targetMillis: Long,
    val note: String = "",
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * For example, "bud| |bloom" gives [bud, bloom], and an empty string gives an empty list.
     */
    fun checkedList(): List<String> =
        checkedStages.split("|").map { it.trim() }.filter { it.isNotEmpty() }
}

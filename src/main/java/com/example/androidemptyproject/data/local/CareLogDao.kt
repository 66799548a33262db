/*
 * Gives Room access to care log rows. Flow queries re-emit whenever the table changes; logs of a
 * plant come newest first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface CareLogDao {
    /** Logs created at or after fromMillis. */
    @Query("SELECT COUNT(*) FROM care_logs WHERE createdAt >= :fromMillis")
    fun observeMonthCareCount(fromMillis: Long): Flow<Int>

    @Query("SELECT * FROM care_logs WHERE plantId = :plantId ORDER BY createdAt DESC, id DESC")
    fun logsForPlant(plantId: Long): Flow<List<CareLogEntity>>

    @Query("SELECT COUNT(*) FROM care_logs WHERE plantId = :plantId")
    fun observeLogCount(plantId: Long): Flow<Int>

    /** One row per plant that has logs; plants without logs are absent. */
    @Query("SELECT plantId, COUNT(*) AS count FROM care_logs GROUP BY plantId")
    fun observeLogCounts(): Flow<List<PlantLogCount>>

    @Insert
    suspend fun insert(log: CareLogEntity): Long

    @Query("DELETE FROM care_logs WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM care_logs WHERE plantId = :plantId")
    suspend fun deleteForPlant(plantId: Long)

    @Query("SELECT * FROM care_logs WHERE plantId = :plantId ORDER BY createdAt DESC, id DESC LIMIT 1")
    suspend fun latestForPlant(plantId: Long): CareLogEntity?

    /** From fromMillis inclusive to toMillis exclusive, oldest first. */
    @Query("SELECT * FROM care_logs WHERE createdAt >= :fromMillis AND createdAt < :toMillis ORDER BY createdAt ASC")
    suspend fun logsBetween(fromMillis: Long, toMillis: Long): List<CareLogEntity>
}

/*
 * Gives Room access to bloom plan rows, nearest target first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface BloomPlanDao {
    /**
     * Rows sharing a targetMillis come back in no defined order, because nothing after
     * targetMillis breaks the tie.
     */
    @Query("SELECT * FROM bloom_plans ORDER BY targetMillis ASC")
    fun observeAll(): Flow<List<BloomPlanEntity>>

    @Insert
    suspend fun insert(plan: BloomPlanEntity): Long

    @Update
    suspend fun update(plan: BloomPlanEntity)

    /**
     * Deleting an id that does not exist changes no rows and raises no error.
     */
    @Query("DELETE FROM bloom_plans WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * The same query as observeAll, read once rather than observed.
     */
    @Query("SELECT * FROM bloom_plans ORDER BY targetMillis ASC")
    suspend fun all(): List<BloomPlanEntity>
}

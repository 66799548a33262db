/*
 * Gives Room access to diary rows. The feed is newest first; a plant's diaries are oldest first,
 * so the first and last entries are its earliest and latest observations.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface DiaryDao {
    @Query("SELECT * FROM diaries ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<DiaryEntity>>

    @Query("SELECT COUNT(*) FROM diaries")
    fun observeCount(): Flow<Int>

    @Insert
    suspend fun insert(diary: DiaryEntity): Long

    @Update
    suspend fun update(diary: DiaryEntity)

    @Query("SELECT * FROM diaries WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): DiaryEntity?

    @Query("DELETE FROM diaries WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT * FROM diaries WHERE plantId = :plantId ORDER BY createdAt ASC")
    suspend fun forPlant(plantId: Long): List<DiaryEntity>
}

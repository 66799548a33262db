/*
 * Gives Room access to plant rows. Flow queries re-emit whenever the table changes; suspend calls
 * read or write once. Lists are pinned plants first, then newest added first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface PlantDao {
    @Query("SELECT * FROM plants ORDER BY pinned DESC, addedAt DESC")
    fun observePlants(): Flow<List<PlantEntity>>

    @Query("SELECT COUNT(*) FROM plants")
    fun observePlantCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM plants WHERE status = :status")
    fun observeCountByStatus(status: String): Flow<Int>

    fun observeHealthyCount(): Flow<Int> = observeCountByStatus(PlantEntity.STATUS_HEALTHY)
    fun observeDormantCount(): Flow<Int> = observeCountByStatus(PlantEntity.STATUS_DORMANT)
    fun observeSickCount(): Flow<Int> = observeCountByStatus(PlantEntity.STATUS_SICK)

    /** The returned row id is the generated key when id is 0. */
    @Insert
    suspend fun insert(plant: PlantEntity): Long

    @Update
    suspend fun update(plant: PlantEntity)

    @Query("SELECT * FROM plants WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): PlantEntity?

    @Query("DELETE FROM plants WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT * FROM plants ORDER BY pinned DESC, addedAt DESC")
    suspend fun allPlants(): List<PlantEntity>
}

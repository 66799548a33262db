/*
 * Gives Room access to greenhouse environment records. Suspend calls read or write once, while the
 * Flow queries re-emit whenever the table changes, newest createdAt first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface GreenhouseEnvDao {
    /**
     * A record whose id already exists replaces that row. The returned row id is the generated key
     * when id is 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: GreenhouseEnvEntity): Long

    @Update
    suspend fun update(record: GreenhouseEnvEntity)

    @Query("DELETE FROM greenhouse_env_records WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("SELECT * FROM greenhouse_env_records WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): GreenhouseEnvEntity?

    @Query("SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<GreenhouseEnvEntity>>

    /**
     * Emits null while the table is empty.
     */
    @Query("SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC LIMIT 1")
    fun observeLatest(): Flow<GreenhouseEnvEntity?>

    @Query("SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC")
    suspend fun allRecords(): List<GreenhouseEnvEntity>
}

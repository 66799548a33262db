/*
 * Hand-written stand-in for the class Room's annotation processor would generate for CareLogDao
 * (this build has no processor). SQL matches the @Query texts; mapping is in LOGS.
 */
package com.example.androidemptyproject.data.local

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

@Suppress("ClassName")
class CareLogDao_Impl(private val __db: RoomDatabase) : CareLogDao {

    /**
     * fromMillis is bound to the one placeholder, and readCount takes the single COUNT(*) value of
     * the row.
     */
    override fun observeMonthCareCount(fromMillis: Long): Flow<Int> =
        __db.observe(TABLE, "SELECT COUNT(*) FROM care_logs WHERE createdAt >= ?", listOf(fromMillis)) {
            it.readCount()
        }

    override fun logsForPlant(plantId: Long): Flow<List<CareLogEntity>> =
        __db.observe(
            TABLE,
            "SELECT * FROM care_logs WHERE plantId = ? ORDER BY createdAt DESC, id DESC",
            listOf(plantId),
        ) { it.readList(LOGS.read) }

    override fun observeLogCount(plantId: Long): Flow<Int> =
        __db.observe(TABLE, "SELECT COUNT(*) FROM care_logs WHERE plantId = ?", listOf(plantId)) {
            it.readCount()
        }

    /**
     * c.int("count") reads the COUNT(*) value by its alias, so the alias in the SQL and the name
     * read here must stay the same.
     */
    override fun observeLogCounts(): Flow<List<PlantLogCount>> =
        __db.observe(TABLE, "SELECT plantId, COUNT(*) AS count FROM care_logs GROUP BY plantId", emptyList()) {
            it.readList { c -> PlantLogCount(c.long("plantId"), c.int("count")) }
        }

    override suspend fun insert(log: CareLogEntity): Long = LOGS.insert(__db, log)

    override suspend fun delete(id: Long) = __db.execute("DELETE FROM care_logs WHERE id = ?", id)

    override suspend fun deleteForPlant(plantId: Long) =
        __db.execute("DELETE FROM care_logs WHERE plantId = ?", plantId)

    /**
     * id DESC breaks ties between logs with the same createdAt, so the later-inserted row wins;
     * readFirst gives null when the plant has no logs.
     */
    override suspend fun latestForPlant(plantId: Long): CareLogEntity? =
        __db.queryOnce(
            "SELECT * FROM care_logs WHERE plantId = ? ORDER BY createdAt DESC, id DESC LIMIT 1",
            listOf(plantId),
        ) { it.readFirst(LOGS.read) }

    /**
     * The range is half-open, so for example midnight to the next midnight covers one day with no
     * overlap at either end.
     */
    override suspend fun logsBetween(fromMillis: Long, toMillis: Long): List<CareLogEntity> =
        __db.queryOnce(
            "SELECT * FROM care_logs WHERE createdAt >= ? AND createdAt < ? ORDER BY createdAt ASC",
            listOf(fromMillis, toMillis),
        ) { it.readList(LOGS.read) }

    companion object {
        private const val TABLE = "care_logs"

        /**
         * note and imageUri are read with strOrNull because their columns allow NULL; the other
         * reads expect a value in every row.
         */
        internal val LOGS = RoomTable<CareLogEntity>(
            TABLE,
            listOf("plantId", "type", "note", "imageUri", "createdAt"),
            { it.id },
            { listOf(it.plantId, it.type, it.note, it.imageUri, it.createdAt) },
        ) { c ->
            CareLogEntity(
                id = c.long("id"),
                plantId = c.long("plantId"),
                type = c.str("type"),
                note = c.strOrNull("note"),
                imageUri = c.strOrNull("imageUri"),
                createdAt = c.long("createdAt"),
            )
        }

        /**
         * Fields are Long, String or nullable String stored as is, so no converter is listed.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

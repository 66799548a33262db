/*
 * Hand-written stand-in for the class Room's annotation processor would generate for PlantDao
 * (this build has no processor). SQL matches the @Query texts; mapping is in PLANTS.
 */
package com.example.androidemptyproject.data.local

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

@Suppress("ClassName")
class PlantDao_Impl(private val __db: RoomDatabase) : PlantDao {

    /**
     * pinned is stored as 1 or 0, so DESC puts pinned plants first. Within each group, the newest
     * addedAt comes first. The list re-emits after any write to plants.
     */
    override fun observePlants(): Flow<List<PlantEntity>> =
        __db.observe(TABLE, "SELECT * FROM plants ORDER BY pinned DESC, addedAt DESC", emptyList()) {
            it.readList(PLANTS.read)
        }

    override fun observePlantCount(): Flow<Int> =
        __db.observe(TABLE, "SELECT COUNT(*) FROM plants", emptyList()) { it.readCount() }

    /**
     * The interface's observeHealthyCount, observeDormantCount and observeSickCount defaults all
     * end up here with one of the STATUS constants. A status string no row carries simply counts
     * 0.
     */
    override fun observeCountByStatus(status: String): Flow<Int> =
        __db.observe(TABLE, "SELECT COUNT(*) FROM plants WHERE status = ?", listOf(status)) { it.readCount() }

    /**
     * With id 0, nullif binds NULL and the returned value is the generated key. A nonzero id that
     * already exists makes the INSERT OR ABORT fail.
     */
    override suspend fun insert(plant: PlantEntity): Long = PLANTS.insert(__db, plant)

    /**
     * Matches on the entity's id; an id with no row leaves the table unchanged.
     */
    override suspend fun update(plant: PlantEntity) = PLANTS.update(__db, plant)

    /**
     * Returns null when no plant has this id.
     */
    override suspend fun getById(id: Long): PlantEntity? =
        __db.queryOnce("SELECT * FROM plants WHERE id = ? LIMIT 1", listOf(id)) { it.readFirst(PLANTS.read) }

    override suspend fun delete(id: Long) = __db.execute("DELETE FROM plants WHERE id = ?", id)

    /**
     * Same SQL and ordering as observePlants, but read once instead of observed.
     */
    override suspend fun allPlants(): List<PlantEntity> =
        __db.queryOnce("SELECT * FROM plants ORDER BY pinned DESC, addedAt DESC", emptyList()) {
            it.readList(PLANTS.read)
        }

    companion object {
        private const val TABLE = "plants"

        /**
         * The twelve column names and the twelve values from the lambda below must stay in the
         * same order, because bindAll fills placeholders by position. A new PlantEntity field
         * needs an entry in both lists and in the reader, or values land in the wrong columns.
         */
        internal val PLANTS = RoomTable<PlantEntity>(
            TABLE,
            listOf(
                "name", "status", "tags", "soilType", "waterIntervalDays", "coverUri", "note", "pinned",
                "soilMixHint", "recommendedIntervalDays", "lastCareAt", "addedAt",
            ),
            { it.id },
            {
                // bindAll writes pinned as 1 or 0 and binds a null coverUri or note as NULL. On
                // reading back, c.bool turns any nonzero value into true.
                listOf(
                    it.name, it.status, it.tags, it.soilType, it.waterIntervalDays, it.coverUri, it.note,
                    it.pinned, it.soilMixHint, it.recommendedIntervalDays, it.lastCareAt, it.addedAt,
                )
            },
        ) { c ->
            PlantEntity(
                id = c.long("id"),
                name = c.str("name"),
                status = c.str("status"),
                tags = c.str("tags"),
                soilType = c.str("soilType"),
                waterIntervalDays = c.int("waterIntervalDays"),
                coverUri = c.strOrNull("coverUri"),
                note = c.strOrNull("note"),
                pinned = c.bool("pinned"),
                soilMixHint = c.str("soilMixHint"),
                recommendedIntervalDays = c.int("recommendedIntervalDays"),
                lastCareAt = c.long("lastCareAt"),
                addedAt = c.long("addedAt"),
            )
        }

        /**
         * An empty list, because no column needs a converter: each one is a String, Int, Long or
         * Boolean.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/*
 * Hand-written stand-in for the class Room's annotation processor would generate for DiaryDao
 * (this build has no processor). SQL matches the @Query texts; mapping is in DIARIES.
 */
package com.example.androidemptyproject.data.local

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

/**
 * Every query here runs through the RoomDatabase helpers with its values passed as bound
 * arguments. All row mapping comes from DIARIES, so the SQL column names and that table
 * description must agree.
 */
@Suppress("ClassName")
class DiaryDao_Impl(private val __db: RoomDatabase) : DiaryDao {

    /**
     * Emits the entries newest first. The observe helper re-runs the query after each write to the
     * diaries table, so inserts, updates and deletes made through this DAO reach collectors
     * without a manual refresh.
     */
    override fun observeAll(): Flow<List<DiaryEntity>> =
        __db.observe(TABLE, "SELECT * FROM diaries ORDER BY createdAt DESC", emptyList()) {
            it.readList(DIARIES.read)
        }

    /**
     * COUNT(*) always returns one row, but readCount still falls back to 0 if the cursor comes
     * back empty.
     */
    override fun observeCount(): Flow<Int> =
        __db.observe(TABLE, "SELECT COUNT(*) FROM diaries", emptyList()) { it.readCount() }

    /**
     * Returns the new row id. An entity with id 0 is bound through nullif, so SQLite assigns the
     * key and that generated key is what comes back.
     */
    override suspend fun insert(diary: DiaryEntity): Long = DIARIES.insert(__db, diary)

    override suspend fun update(diary: DiaryEntity) = DIARIES.update(__db, diary)

    /**
     * readFirst yields null when no row has this id.
     */
    override suspend fun getById(id: Long): DiaryEntity? =
        __db.queryOnce("SELECT * FROM diaries WHERE id = ? LIMIT 1", listOf(id)) { it.readFirst(DIARIES.read) }

    /**
     * An id with no row deletes nothing and throws nothing.
     */
    override suspend fun delete(id: Long) = __db.execute("DELETE FROM diaries WHERE id = ?", id)

    /**
     * Unlike observeAll, this lists entries oldest first. Passing 0 returns the entries linked to
     * no plant.
     */
    override suspend fun forPlant(plantId: Long): List<DiaryEntity> =
        __db.queryOnce("SELECT * FROM diaries WHERE plantId = ? ORDER BY createdAt ASC", listOf(plantId)) {
            it.readList(DIARIES.read)
        }

    companion object {
        private const val TABLE = "diaries"

        /**
         * Insert and update bind by position, so the values lambda must list the fields in exactly
         * the order of the six column names. The reader looks columns up by name, so its order
         * does not matter.
         */
        internal val DIARIES = RoomTable<DiaryEntity>(
            TABLE,
            listOf("plantId", "title", "content", "phenology", "imageUri", "createdAt"),
            { it.id },
            { listOf(it.plantId, it.title, it.content, it.phenology, it.imageUri, it.createdAt) },
        ) { c ->
            DiaryEntity(
                id = c.long("id"),
                plantId = c.long("plantId"),
                title = c.str("title"),
                content = c.str("content"),
                phenology = c.str("phenology"),
                imageUri = c.strOrNull("imageUri"),
                createdAt = c.long("createdAt"),
            )
        }

        /**
         * No type converters are needed, since every diary column is read as a Long or a String.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

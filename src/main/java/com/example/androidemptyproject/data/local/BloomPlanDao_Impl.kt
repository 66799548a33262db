/*
 * Hand-written stand-in for the class Room's annotation processor would generate for BloomPlanDao
 * (this build has no processor). SQL matches the @Query texts; mapping is in PLANS.
 */
package com.example.androidemptyproject.data.local

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

@Suppress("ClassName")
class BloomPlanDao_Impl(private val __db: RoomDatabase) : BloomPlanDao {

    /**
     * TABLE names the table this query is tied to; emptyList means the SQL has no bind arguments.
     */
    override fun observeAll(): Flow<List<BloomPlanEntity>> =
        __db.observe(TABLE, "SELECT * FROM bloom_plans ORDER BY targetMillis ASC", emptyList()) {
            it.readList(PLANS.read)
        }

    override suspend fun insert(plan: BloomPlanEntity): Long = PLANS.insert(__db, plan)

    override suspend fun update(plan: BloomPlanEntity) = PLANS.update(__db, plan)

    /**
     * id is bound to the single placeholder, so it never becomes part of the SQL text.
     */
    override suspend fun delete(id: Long) = __db.execute("DELETE FROM bloom_plans WHERE id = ?", id)

    override suspend fun all(): List<BloomPlanEntity> =
        __db.queryOnce("SELECT * FROM bloom_plans ORDER BY targetMillis ASC", emptyList()) {
            it.readList(PLANS.read)
        }

    companion object {
        private const val TABLE = "bloom_plans"

        /**
         * The column list leaves out id, which the second lambda supplies separately. The third
         * lambda must list values in exactly the order of the column names. Adding a field means
         * changing both lists, the reader below and CREATE_TABLES together.
         */
        internal val PLANS = RoomTable<BloomPlanEntity>(
            TABLE,
            listOf("plantId", "title", "stage", "checkedStages", "targetMillis", "note", "createdAt"),
            { it.id },
            { listOf(it.plantId, it.title, it.stage, it.checkedStages, it.targetMillis, it.note, it.createdAt) },
        ) { c ->
            BloomPlanEntity(
                id = c.long("id"),
                plantId = c.long("plantId"),
                title = c.str("title"),
                stage = c.str("stage"),
                checkedStages = c.str("checkedStages"),
                targetMillis = c.long("targetMillis"),
                note = c.str("note"),
                createdAt = c.long("createdAt"),
            )
        }

        /**
         * Every field is a Long or a String stored as is, so no type converter is needed.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

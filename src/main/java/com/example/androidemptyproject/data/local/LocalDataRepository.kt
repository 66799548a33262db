/*
 * Gathers the app database's DAOs behind one class. Flow-returning functions give live lists and
 * counts, and suspend functions do one-shot reads and writes. Some writes touch two tables in
 * order. Deleting a plant clears its care logs first. Adding a care log stamps the plant's last
 * care time. Applying an environment record rewrites both the plant and the record. Each of these
 * steps is a separate DAO call.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LocalDataRepository(context: Context) {
    /**
     * Every DAO below comes from this one database, so reads and writes across plants, logs,
     * diaries, plans and records share one store.
     */
    private val db = AppDatabase.get(context)
    private val plantDao = db.plantDao()
    private val careLogDao = db.careLogDao()
    private val diaryDao = db.diaryDao()
    private val bloomPlanDao = db.bloomPlanDao()
    private val greenhouseEnvDao = db.greenhouseEnvDao()

    fun observePlants(): Flow<List<PlantEntity>> = plantDao.observePlants()
    fun observePlantCount(): Flow<Int> = plantDao.observePlantCount()
    fun observeHealthyCount(): Flow<Int> = plantDao.observeHealthyCount()
    fun observeDormantCount(): Flow<Int> = plantDao.observeDormantCount()
    fun observeSickCount(): Flow<Int> = plantDao.observeSickCount()

    // Counts care logs since the start of the current month.
    fun observeMonthCareCount(): Flow<Int> = careLogDao.observeMonthCareCount(
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    )
    fun observeDiaries(): Flow<List<DiaryEntity>> = diaryDao.observeAll()
    fun observeDiaryCount(): Flow<Int> = diaryDao.observeCount()
    fun observeBloomPlans(): Flow<List<BloomPlanEntity>> = bloomPlanDao.observeAll()

    fun careLogs(plantId: Long): Flow<List<CareLogEntity>> = careLogDao.logsForPlant(plantId)
    fun observeLogCount(plantId: Long): Flow<Int> = careLogDao.observeLogCount(plantId)
    /**
     * Each row becomes one map entry keyed by plant id. For example, rows (3, 5) and (8, 1) give
     * {3=5, 8=1}. Plants with no logs are absent from the map, not mapped to zero. If two rows
     * shared an id, `associate` would keep the later one.
     */
    fun observeLogCounts(): Flow<Map<Long, Int>> = careLogDao.observeLogCounts().map { rows ->
        rows.associate { row -> row.plantId to row.count }
    }

    suspend fun addPlant(plant: PlantEntity): Long = plantDao.insert(plant)
    suspend fun updatePlant(plant: PlantEntity) {
        plantDao.update(plant)
    }
    suspend fun getPlant(id: Long): PlantEntity? = plantDao.getById(id)
    /**
     * Logs are removed before the plant so that no log is left pointing at a deleted plant id. If
     * the first call throws, the plant is not deleted.
     */
    suspend fun deletePlant(id: Long) {
        careLogDao.deleteForPlant(id)
        plantDao.delete(id)
    }

    suspend fun addCareLog(log: CareLogEntity) {
        careLogDao.insert(log)
        // The log is inserted even when no plant has its id; in that case nothing else changes.
        // Otherwise `lastCareAt` becomes this log's `createdAt`, replacing the previous value
        // whether it was earlier or later.
        plantDao.getById(log.plantId)?.let { plant ->
            plantDao.update(plant.copy(lastCareAt = log.createdAt))
        }
    }

    /**
     * Only the log row is removed, and the plant's `lastCareAt` keeps whatever value it had.
     */
    suspend fun deleteCareLog(id: Long) {
        careLogDao.delete(id)
    }
    suspend fun latestCare(plantId: Long): CareLogEntity? = careLogDao.latestForPlant(plantId)

    suspend fun addDiary(diary: DiaryEntity): Long = diaryDao.insert(diary)
    suspend fun updateDiary(diary: DiaryEntity) {
        diaryDao.update(diary)
    }
    suspend fun getDiary(id: Long): DiaryEntity? = diaryDao.getById(id)
    suspend fun deleteDiary(id: Long) {
        diaryDao.delete(id)
    }
    suspend fun diariesForPlant(plantId: Long): List<DiaryEntity> = diaryDao.forPlant(plantId)

    suspend fun addBloomPlan(plan: BloomPlanEntity): Long = bloomPlanDao.insert(plan)
    suspend fun updateBloomPlan(plan: BloomPlanEntity) {
        bloomPlanDao.update(plan)
    }
    suspend fun deleteBloomPlan(id: Long) {
        bloomPlanDao.delete(id)
    }

    suspend fun allPlants(): List<PlantEntity> = plantDao.allPlants()
    suspend fun allBloomPlans(): List<BloomPlanEntity> = bloomPlanDao.all()
    suspend fun careLogsBetween(fromMillis: Long, toMillis: Long): List<CareLogEntity> =
        careLogDao.logsBetween(fromMillis, toMillis)

    fun observeEnvRecords(): Flow<List<GreenhouseEnvEntity>> = greenhouseEnvDao.observeAll()
    fun observeLatestEnvRecord(): Flow<GreenhouseEnvEntity?> = greenhouseEnvDao.observeLatest()

    suspend fun allEnvRecords(): List<GreenhouseEnvEntity> = greenhouseEnvDao.allRecords()
    suspend fun getEnvRecord(id: Long): GreenhouseEnvEntity? = greenhouseEnvDao.getById(id)
    suspend fun addEnvRecord(record: GreenhouseEnvEntity): Long = greenhouseEnvDao.insert(record)
    suspend fun updateEnvRecord(record: GreenhouseEnvEntity) {
        greenhouseEnvDao.update(record)
    }
    suspend fun deleteEnvRecord(id: Long) {
        greenhouseEnvDao.delete(id)
    }

    // Copies the record's soil mix and interval onto the plant, then links and marks the record as applied.
    suspend fun applyEnvToPlant(record: GreenhouseEnvEntity, plantId: Long): PlantEntity? {
        // A missing plant returns null before anything is written, so the record stays unlinked
        // and unapplied.
        val plant = plantDao.getById(plantId) ?: return null
        // The interval is kept at one day or more. For example, 0 or -3 become 1, and 7 stays 7.
        val interval = record.recommendedIntervalDays.coerceAtLeast(1)
        val updatedPlant = plant.copy(
            soilMixHint = record.soilMixSummary,
            recommendedIntervalDays = interval,
        )
        plantDao.update(updatedPlant)
        // The record is updated after the plant. It stores the plant's name as it is now, so a
        // later rename does not change `targetPlantName`.
        greenhouseEnvDao.update(
            record.copy(
                targetPlantId = updatedPlant.id,
                targetPlantName = updatedPlant.name,
                appliedToPlant = true,
            )
        )
        // This returns the copy exactly as written, so callers can show it without reading the
        // plant again.
        return updatedPlant
    }
}

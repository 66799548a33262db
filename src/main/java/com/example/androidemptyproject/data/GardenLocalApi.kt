/*
 * Watering-centred view of the local garden for the home queue, the discover list, the passport
 * and the message feed. Everything is read from and written to the local database through
 * LocalDataRepository; a watering is stored as a "water" care log.
 */
package com.example.androidemptyproject.data

import android.content.Context
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantWaterHelper
import java.util.Calendar

class GardenLocalApi(context: Context) {
    private val repo = LocalDataRepository(context)

    suspend fun fetchPlants(): List<PlantEntity> = repo.allPlants()

    /** Plants whose watering is due today or overdue. */
    suspend fun fetchOverdue(): List<PlantEntity> = repo.allPlants().filter { PlantWaterHelper.isWaterDue(it) }

    /** Ids of the plants with a watering logged since local midnight. */
    suspend fun todayWateredPlantIds(): Set<Long> {
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        return repo.careLogsBetween(start.timeInMillis, end.timeInMillis)
            .filter { it.type == TYPE_WATER }
            .mapTo(HashSet()) { it.plantId }
    }

    /** Logs a watering now; the repository also stamps the plant's last care time. */
    suspend fun recordWater(plantId: Long) {
        repo.addCareLog(CareLogEntity(plantId = plantId, type = TYPE_WATER))
    }

    private companion object {
        const val TYPE_WATER = "water"
    }
}

/*
 * Declares the Room database over five record tables and hands out one shared instance. Callers
 * reach each DAO through get(context) instead of building the database themselves.
 */
package com.example.androidemptyproject.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PlantEntity::class, CareLogEntity::class, DiaryEntity::class, BloomPlanEntity::class, GreenhouseEnvEntity::class],
    version = 5,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun plantDao(): PlantDao
    abstract fun careLogDao(): CareLogDao
    abstract fun diaryDao(): DiaryDao
    abstract fun bloomPlanDao(): BloomPlanDao
    abstract fun greenhouseEnvDao(): GreenhouseEnvDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Builds from the application context, so the singleton holds no Activity. When the
         * version changes without a migration, tables are dropped and recreated and stored rows
         * are lost.
         */
        fun get(context: Context): AppDatabase {
            // The second INSTANCE check inside synchronized stops two racing threads from each
            // building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "flowers_app.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}

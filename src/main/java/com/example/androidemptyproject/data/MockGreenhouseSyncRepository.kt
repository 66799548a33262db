/*
 * Simulates uploading a greenhouse record. syncRecord waits briefly, loads the row through
 * LocalDataRepository, marks it synced with a receipt and time, and saves it back.
 */
package com.example.androidemptyproject.data

import android.content.Context

import com.example.androidemptyproject.data.local.GreenhouseEnvEntity
import com.example.androidemptyproject.data.local.LocalDataRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/** 模拟暖棚参数同步：延时后将本地记录标记为已同步并写入回执号 */
class MockGreenhouseSyncRepository(context: Context) {
    private val localRepo = LocalDataRepository(context)

    /**
     * nowMillis feeds both the receipt and syncedAt, so a fixed value gives repeatable results.
     * Returns null without writing when the id is not found.
     */
    suspend fun syncRecord(recordId: Long, nowMillis: Long = System.currentTimeMillis()) : GreenhouseEnvEntity? {
        delay(450)
        val current = localRepo.getEnvRecord(recordId) ?: return null
        val synced = current.copy(
            syncState = GreenhouseEnvEntity.SYNC_SYNCED,
            syncReceiptId = generateReceipt(recordId, nowMillis),
            syncedAt = nowMillis
        )
        localRepo.updateEnvRecord(synced)
        return synced
    }

    companion object {
        /** 回执号：日期加上由记录 id 与时间推算出的四位数 */
        fun generateReceipt(recordId: Long, nowMillis: Long): String {
            val stamp = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(nowMillis))
            // For non-negative inputs seq stays in 1000..9999. For example, id 5 at a time ending
            // in 2345 gives 685 + 2345 = 3030, which stays 3030 mod 9000, plus 1000 is 4030.
            val seq = ((recordId * 137L + nowMillis % 10000L) % 9000L + 1000L).toInt()
            return "SYN-YL-$stamp-$seq"
        }
    }
}

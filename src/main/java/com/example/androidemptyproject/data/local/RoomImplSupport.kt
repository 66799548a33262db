/*
 * Small helpers shared by the hand-written DAO implementations (PlantDao_Impl and the others next
 * to it), doing what Room's generated code does with the same runtime calls: writes run in a Room
 * transaction through CoroutinesRoom.execute, so the InvalidationTracker sees them when the
 * transaction ends; one-shot reads run through CoroutinesRoom.execute and observed reads through
 * CoroutinesRoom.createFlow, which re-runs the query whenever one of its tables changes. Values
 * are always bound as statement arguments, never pasted into SQL.
 */
package com.example.androidemptyproject.data.local

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * How one entity maps to its table: the columns after `id` in bind order, the values of an entity
 * in that same order, and the reader that turns a cursor row back into an entity.
 */
internal class RoomTable<T>(
    val name: String,
    columns: List<String>,
    private val idOf: (T) -> Long,
    private val values: (T) -> List<Any?>,
    val read: (Cursor) -> T,
) {
    // As in Room's generated adapters, an id of 0 is written as NULL so SQLite picks the key.
    private val insertSql = "INSERT OR ABORT INTO `$name` (`id`," +
        columns.joinToString(",") { "`$it`" } + ") VALUES (nullif(?, 0)," +
        columns.joinToString(",") { "?" } + ")"
    private val updateSql = "UPDATE OR ABORT `$name` SET " +
        columns.joinToString(",") { "`$it` = ?" } + " WHERE `id` = ?"

    suspend fun insert(db: RoomDatabase, entity: T): Long = db.write {
        db.compileStatement(insertSql).use {
            it.bindAll(listOf(idOf(entity)) + values(entity))
            it.executeInsert()
        }
    }

    suspend fun update(db: RoomDatabase, entity: T) {
        db.write {
            db.compileStatement(updateSql).use {
                it.bindAll(values(entity) + idOf(entity))
                it.executeUpdateDelete()
            }
        }
    }
}

internal suspend fun <R> RoomDatabase.write(block: () -> R): R =
    CoroutinesRoom.execute(this, true, Callable {
        beginTransaction()
        try {
            block().also { setTransactionSuccessful() }
        } finally {
            endTransaction()
        }
    })

/** Runs a DELETE or UPDATE with its arguments in a transaction. */
internal suspend fun RoomDatabase.execute(sql: String, vararg args: Any?) {
    write {
        compileStatement(sql).use {
            it.bindAll(args.toList())
            it.executeUpdateDelete()
        }
    }
}

internal suspend fun <R> RoomDatabase.queryOnce(sql: String, args: List<Any?>, map: (Cursor) -> R): R =
    CoroutinesRoom.execute(this, false, createCancellationSignal(), Callable { runQuery(sql, args, map) })

internal fun <R> RoomDatabase.observe(table: String, sql: String, args: List<Any?>, map: (Cursor) -> R): Flow<R> =
    CoroutinesRoom.createFlow(this, false, arrayOf(table), Callable { runQuery(sql, args, map) })

private fun <R> RoomDatabase.runQuery(sql: String, args: List<Any?>, map: (Cursor) -> R): R {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    statement.bindAll(args)
    try {
        return query(this, statement, false, null).use(map)
    } finally {
        statement.release()
    }
}

/** Binds Long/Int, Boolean (as 1 or 0), String and null to places 1, 2, ... */
internal fun SupportSQLiteProgram.bindAll(args: List<Any?>) {
    args.forEachIndexed { i, v ->
        when (v) {
            null -> bindNull(i + 1)
            is Boolean -> bindLong(i + 1, if (v) 1 else 0)
            is Number -> bindLong(i + 1, v.toLong())
            else -> bindString(i + 1, v.toString())
        }
    }
}

internal fun <T> Cursor.readList(read: (Cursor) -> T): List<T> {
    val result = ArrayList<T>(count)
    while (moveToNext()) result.add(read(this))
    return result
}

internal fun <T> Cursor.readFirst(read: (Cursor) -> T): T? = if (moveToFirst()) read(this) else null

/** The single number of a COUNT(*) query. */
internal fun Cursor.readCount(): Int = if (moveToFirst()) getInt(0) else 0

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(this, column))
internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(this, column))
internal fun Cursor.bool(column: String): Boolean = int(column) != 0
internal fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(this, column))
internal fun Cursor.strOrNull(column: String): String? =
    getColumnIndexOrThrow(this, column).let { if (isNull(it)) null else getString(it) }

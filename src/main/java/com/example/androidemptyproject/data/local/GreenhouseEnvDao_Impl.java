/*
 * Stores, edits, deletes and reads GreenhouseEnvEntity rows in the greenhouse_env_records table
 * through Room, implementing GreenhouseEnvDao. The constructor builds three reusable write
 * helpers: an insert adapter, an update adapter and a shared delete statement. Each write method
 * uses one of them inside an explicit transaction, run through CoroutinesRoom.execute as a
 * suspending call. The read methods all map the same 22 columns back into an entity, either once
 * (allRecords, getById) or as a Flow that re-runs its query whenever the table changes
 * (observeAll, observeLatest). Column order in the SQL strings, the bind indexes and the entity
 * constructor's argument order must stay in step for every method.
 */
package com.example.androidemptyproject.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds the database handle plus prepared write helpers; every public method delegates to Room
 * utilities and keeps no other mutable state of its own, so one instance can serve all callers of
 * the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GreenhouseEnvDao_Impl implements GreenhouseEnvDao {
  // Shared database handle that every method opens transactions on, queries through and passes to
  // CoroutinesRoom.
  private final RoomDatabase __db;

  // Builds and binds the INSERT statement once; insert() reuses it for each record rather than
  // compiling SQL per call.
  private final EntityInsertionAdapter<GreenhouseEnvEntity> __insertionAdapterOfGreenhouseEnvEntity;

  // Builds and binds the full-row UPDATE keyed by id; update() calls its handle method with one
  // entity at a time.
  private final EntityDeletionOrUpdateAdapter<GreenhouseEnvEntity> __updateAdapterOfGreenhouseEnvEntity;

  // Pooled DELETE-by-id statement; callers must pair each acquire with a release so the compiled
  // statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only wires the three helpers to the database; no SQL runs here, since each helper compiles its
  // query lazily the first time it is used.
  public GreenhouseEnvDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGreenhouseEnvEntity = new EntityInsertionAdapter<GreenhouseEnvEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id placeholder is wrapped in nullif(?, 0), so an entity whose id is 0 is written
        // with a NULL id and the database chooses the key; for example id 0 is stored as NULL
        // while id 12 is stored as 12. OR ABORT means a constraint conflict fails the statement
        // with an exception instead of replacing or skipping the existing row.
        return "INSERT OR ABORT INTO `greenhouse_env_records` (`id`,`targetPlantId`,`targetPlantName`,`roomOrientation`,`sunlightHours`,`ventilationLevel`,`temperatureC`,`potMaterial`,`adaptationScore`,`riskWarnings`,`soilMixSummary`,`peatPct`,`perlitePct`,`pineBarkPct`,`akadamaPct`,`recommendedIntervalDays`,`adviceSummary`,`syncState`,`syncReceiptId`,`syncedAt`,`appliedToPlant`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 22 placeholders in the same order as the column list above; index 1 is id and
      // index 22 is createdAt, so adding a column means changing both the SQL and these indexes
      // together.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GreenhouseEnvEntity entity) {
        // The raw id goes in even when it is 0, because the nullif in the SQL, not this code,
        // turns 0 into NULL.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTargetPlantId());
        // Each nullable string is bound as SQL NULL when absent, so a null field round-trips as
        // null rather than as an empty string or a failed bind.
        if (entity.getTargetPlantName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetPlantName());
        }
        if (entity.getRoomOrientation() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRoomOrientation());
        }
        // Int fields such as sunlightHours are widened to long for binding; reads convert them
        // back with getInt.
        statement.bindLong(5, entity.getSunlightHours());
        if (entity.getVentilationLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVentilationLevel());
        }
        // temperatureC is stored as a whole number; a negative value binds unchanged because
        // bindLong is signed.
        statement.bindLong(7, entity.getTemperatureC());
        if (entity.getPotMaterial() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPotMaterial());
        }
        statement.bindLong(9, entity.getAdaptationScore());
        if (entity.getRiskWarnings() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRiskWarnings());
        }
        if (entity.getSoilMixSummary() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSoilMixSummary());
        }
        // The four soil percentages are bound independently; nothing here checks that they add up
        // to any total.
        statement.bindLong(12, entity.getPeatPct());
        statement.bindLong(13, entity.getPerlitePct());
        statement.bindLong(14, entity.getPineBarkPct());
        statement.bindLong(15, entity.getAkadamaPct());
        statement.bindLong(16, entity.getRecommendedIntervalDays());
        if (entity.getAdviceSummary() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAdviceSummary());
        }
        if (entity.getSyncState() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSyncReceiptId());
        }
        // syncedAt is a plain long with no null case, so an entity with no sync time must carry
        // some sentinel value chosen by its own code.
        statement.bindLong(20, entity.getSyncedAt());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read methods
        // treat any nonzero value as true.
        final int _tmp = entity.getAppliedToPlant() ? 1 : 0;
        statement.bindLong(21, _tmp);
        statement.bindLong(22, entity.getCreatedAt());
      }
    };
    // Update helper: it writes every column of the row whose id matches the entity's id.
    this.__updateAdapterOfGreenhouseEnvEntity = new EntityDeletionOrUpdateAdapter<GreenhouseEnvEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is rewritten, id included, and the WHERE clause adds a 23rd placeholder;
        // partial updates are not possible through this statement, so callers must pass a fully
        // populated entity.
        return "UPDATE OR ABORT `greenhouse_env_records` SET `id` = ?,`targetPlantId` = ?,`targetPlantName` = ?,`roomOrientation` = ?,`sunlightHours` = ?,`ventilationLevel` = ?,`temperatureC` = ?,`potMaterial` = ?,`adaptationScore` = ?,`riskWarnings` = ?,`soilMixSummary` = ?,`peatPct` = ?,`perlitePct` = ?,`pineBarkPct` = ?,`akadamaPct` = ?,`recommendedIntervalDays` = ?,`adviceSummary` = ?,`syncState` = ?,`syncReceiptId` = ?,`syncedAt` = ?,`appliedToPlant` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      // Same order as the insert binder for placeholders 1 through 22, plus the WHERE id at index
      // 23.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GreenhouseEnvEntity entity) {
        // Unlike the insert, id is bound as-is here with no nullif, so an entity with id 0 is
        // written with id 0 and only matches a row stored under key 0.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTargetPlantId());
        if (entity.getTargetPlantName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetPlantName());
        }
        if (entity.getRoomOrientation() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRoomOrientation());
        }
        statement.bindLong(5, entity.getSunlightHours());
        if (entity.getVentilationLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVentilationLevel());
        }
        statement.bindLong(7, entity.getTemperatureC());
        if (entity.getPotMaterial() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPotMaterial());
        }
        statement.bindLong(9, entity.getAdaptationScore());
        if (entity.getRiskWarnings() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getRiskWarnings());
        }
        if (entity.getSoilMixSummary() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSoilMixSummary());
        }
        statement.bindLong(12, entity.getPeatPct());
        statement.bindLong(13, entity.getPerlitePct());
        statement.bindLong(14, entity.getPineBarkPct());
        statement.bindLong(15, entity.getAkadamaPct());
        statement.bindLong(16, entity.getRecommendedIntervalDays());
        if (entity.getAdviceSummary() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getAdviceSummary());
        }
        if (entity.getSyncState() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSyncReceiptId());
        }
        statement.bindLong(20, entity.getSyncedAt());
        final int _tmp = entity.getAppliedToPlant() ? 1 : 0;
        statement.bindLong(21, _tmp);
        statement.bindLong(22, entity.getCreatedAt());
        // The WHERE id is the same getId value as the SET id at index 1, so this update never
        // moves a row to another key. If no row has that id, zero rows change and no exception is
        // raised.
        statement.bindLong(23, entity.getId());
      }
    };
    // Shared so repeated deletes reuse one compiled statement; acquire hands out the statement and
    // release returns it for the next caller.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM greenhouse_env_records WHERE id = ?";
        return _query;
      }
    };
  }

  // Inserts one record and suspends until it is done; the true argument tells CoroutinesRoom this
  // work runs in a transaction. The Long delivered to the continuation is the new row id that the
  // adapter reports.
  @Override
  public Object insert(final GreenhouseEnvEntity record,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Transaction order matters: setTransactionSuccessful must come after the insert and
        // before endTransaction. If the insert throws, that flag is never set and endTransaction
        // in the finally block rolls everything back.
        __db.beginTransaction();
        try {
          // insertAndReturnId runs the bound INSERT and returns the row id of the new row; for a
          // record passed in with id 0 that is the key the database assigned, which callers can
          // use for later getById, update or delete calls.
          final Long _result = __insertionAdapterOfGreenhouseEnvEntity.insertAndReturnId(record);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Replaces a stored row with the given record's values, inside the same begin/succeed/end
  // transaction pattern as insert, and completes with Unit.
  @Override
  public Object update(final GreenhouseEnvEntity record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns how many rows changed, but the count is discarded, so a caller cannot
          // tell a missing id from a successful update through this method.
          __updateAdapterOfGreenhouseEnvEntity.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row with the given id, if any, and completes with Unit whether or not a row
  // matched.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction begins; the outer finally
        // releases it only after endTransaction, so it goes back to the pool even when the delete
        // or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Binds the only placeholder, index 1, to the id; for id 5 the statement becomes DELETE
        // ... WHERE id = 5.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Returns the number of rows removed, which is ignored here; deleting an id that is
            // absent removes 0 rows without an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow of every record, newest createdAt first, that emits a fresh list on collection
  // and again each time greenhouse_env_records is written. The false argument means the read is
  // not wrapped in a transaction.
  @Override
  public Flow<List<GreenhouseEnvEntity>> observeAll() {
    final String _sql = "SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC";
    // Acquired once with zero arguments and reused for every re-run of the callable below, which
    // is why it is not released inside call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array lists which tables' invalidation makes the Flow re-run the query; a
    // write through any of the methods above re-runs it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"greenhouse_env_records"}, new Callable<List<GreenhouseEnvEntity>>() {
      @Override
      @NonNull
      public List<GreenhouseEnvEntity> call() throws Exception {
        // Runs the query directly with no cursor copy and no cancellation signal; the cursor is
        // owned here and must be closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the row loop; if the table
          // lacks any of the 22 columns, getColumnIndexOrThrow throws and the Flow fails instead
          // of emitting a partial entity.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTargetPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantId");
          final int _cursorIndexOfTargetPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantName");
          final int _cursorIndexOfRoomOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "roomOrientation");
          final int _cursorIndexOfSunlightHours = CursorUtil.getColumnIndexOrThrow(_cursor, "sunlightHours");
          final int _cursorIndexOfVentilationLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ventilationLevel");
          final int _cursorIndexOfTemperatureC = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureC");
          final int _cursorIndexOfPotMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "potMaterial");
          final int _cursorIndexOfAdaptationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptationScore");
          final int _cursorIndexOfRiskWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "riskWarnings");
          final int _cursorIndexOfSoilMixSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "soilMixSummary");
          final int _cursorIndexOfPeatPct = CursorUtil.getColumnIndexOrThrow(_cursor, "peatPct");
          final int _cursorIndexOfPerlitePct = CursorUtil.getColumnIndexOrThrow(_cursor, "perlitePct");
          final int _cursorIndexOfPineBarkPct = CursorUtil.getColumnIndexOrThrow(_cursor, "pineBarkPct");
          final int _cursorIndexOfAkadamaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "akadamaPct");
          final int _cursorIndexOfRecommendedIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendedIntervalDays");
          final int _cursorIndexOfAdviceSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "adviceSummary");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfAppliedToPlant = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedToPlant");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Presized to the row count; an empty table yields an empty list rather than null.
          final List<GreenhouseEnvEntity> _result = new ArrayList<GreenhouseEnvEntity>(_cursor.getCount());
          // moveToNext walks the rows in the ORDER BY createdAt DESC order, so the list keeps
          // newest-first order; rows with equal createdAt come in whatever order SQLite returns
          // them.
          while (_cursor.moveToNext()) {
            final GreenhouseEnvEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTargetPlantId;
            _tmpTargetPlantId = _cursor.getLong(_cursorIndexOfTargetPlantId);
            final String _tmpTargetPlantName;
            // Each nullable text column is checked with isNull first so a stored NULL becomes a
            // Java null for the entity.
            if (_cursor.isNull(_cursorIndexOfTargetPlantName)) {
              _tmpTargetPlantName = null;
            } else {
              _tmpTargetPlantName = _cursor.getString(_cursorIndexOfTargetPlantName);
            }
            final String _tmpRoomOrientation;
            if (_cursor.isNull(_cursorIndexOfRoomOrientation)) {
              _tmpRoomOrientation = null;
            } else {
              _tmpRoomOrientation = _cursor.getString(_cursorIndexOfRoomOrientation);
            }
            final int _tmpSunlightHours;
            // Integer columns are read with getInt and long columns with getLong, mirroring how
            // they were bound on write.
            _tmpSunlightHours = _cursor.getInt(_cursorIndexOfSunlightHours);
            final String _tmpVentilationLevel;
            if (_cursor.isNull(_cursorIndexOfVentilationLevel)) {
              _tmpVentilationLevel = null;
            } else {
              _tmpVentilationLevel = _cursor.getString(_cursorIndexOfVentilationLevel);
            }
            final int _tmpTemperatureC;
            _tmpTemperatureC = _cursor.getInt(_cursorIndexOfTemperatureC);
            final String _tmpPotMaterial;
            if (_cursor.isNull(_cursorIndexOfPotMaterial)) {
              _tmpPotMaterial = null;
            } else {
              _tmpPotMaterial = _cursor.getString(_cursorIndexOfPotMaterial);
            }
            final int _tmpAdaptationScore;
            _tmpAdaptationScore = _cursor.getInt(_cursorIndexOfAdaptationScore);
            final String _tmpRiskWarnings;
            if (_cursor.isNull(_cursorIndexOfRiskWarnings)) {
              _tmpRiskWarnings = null;
            } else {
              _tmpRiskWarnings = _cursor.getString(_cursorIndexOfRiskWarnings);
            }
            final String _tmpSoilMixSummary;
            if (_cursor.isNull(_cursorIndexOfSoilMixSummary)) {
              _tmpSoilMixSummary = null;
            } else {
              _tmpSoilMixSummary = _cursor.getString(_cursorIndexOfSoilMixSummary);
            }
            final int _tmpPeatPct;
            _tmpPeatPct = _cursor.getInt(_cursorIndexOfPeatPct);
            final int _tmpPerlitePct;
            _tmpPerlitePct = _cursor.getInt(_cursorIndexOfPerlitePct);
            final int _tmpPineBarkPct;
            _tmpPineBarkPct = _cursor.getInt(_cursorIndexOfPineBarkPct);
            final int _tmpAkadamaPct;
            _tmpAkadamaPct = _cursor.getInt(_cursorIndexOfAkadamaPct);
            final int _tmpRecommendedIntervalDays;
            _tmpRecommendedIntervalDays = _cursor.getInt(_cursorIndexOfRecommendedIntervalDays);
            final String _tmpAdviceSummary;
            if (_cursor.isNull(_cursorIndexOfAdviceSummary)) {
              _tmpAdviceSummary = null;
            } else {
              _tmpAdviceSummary = _cursor.getString(_cursorIndexOfAdviceSummary);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final boolean _tmpAppliedToPlant;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAppliedToPlant);
            // Reverses the 1/0 encoding used on write; any nonzero stored value, for example 2,
            // still reads as true.
            _tmpAppliedToPlant = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Arguments are passed positionally and must match the GreenhouseEnvEntity
            // constructor's parameter order; swapping two same-typed fields, such as peatPct and
            // perlitePct, would compile but silently mix up data.
            _item = new GreenhouseEnvEntity(_tmpId,_tmpTargetPlantId,_tmpTargetPlantName,_tmpRoomOrientation,_tmpSunlightHours,_tmpVentilationLevel,_tmpTemperatureC,_tmpPotMaterial,_tmpAdaptationScore,_tmpRiskWarnings,_tmpSoilMixSummary,_tmpPeatPct,_tmpPerlitePct,_tmpPineBarkPct,_tmpAkadamaPct,_tmpRecommendedIntervalDays,_tmpAdviceSummary,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpAppliedToPlant,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a thrown column lookup, so each emission
          // leaves no open cursor behind.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query object is handed back to Room's pool only when this callable is
        // finalized, because every emission of the Flow reuses it.
        _statement.release();
      }
    });
  }

  // Flow of the single most recent record by createdAt, re-emitted after each write to the table
  // and emitting null while the table is empty.
  @Override
  public Flow<GreenhouseEnvEntity> observeLatest() {
    // LIMIT 1 with descending createdAt picks the newest row; with rows at createdAt 100 and 250,
    // the 250 row is emitted.
    final String _sql = "SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"greenhouse_env_records"}, new Callable<GreenhouseEnvEntity>() {
      @Override
      @Nullable
      public GreenhouseEnvEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTargetPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantId");
          final int _cursorIndexOfTargetPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantName");
          final int _cursorIndexOfRoomOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "roomOrientation");
          final int _cursorIndexOfSunlightHours = CursorUtil.getColumnIndexOrThrow(_cursor, "sunlightHours");
          final int _cursorIndexOfVentilationLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ventilationLevel");
          final int _cursorIndexOfTemperatureC = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureC");
          final int _cursorIndexOfPotMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "potMaterial");
          final int _cursorIndexOfAdaptationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptationScore");
          final int _cursorIndexOfRiskWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "riskWarnings");
          final int _cursorIndexOfSoilMixSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "soilMixSummary");
          final int _cursorIndexOfPeatPct = CursorUtil.getColumnIndexOrThrow(_cursor, "peatPct");
          final int _cursorIndexOfPerlitePct = CursorUtil.getColumnIndexOrThrow(_cursor, "perlitePct");
          final int _cursorIndexOfPineBarkPct = CursorUtil.getColumnIndexOrThrow(_cursor, "pineBarkPct");
          final int _cursorIndexOfAkadamaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "akadamaPct");
          final int _cursorIndexOfRecommendedIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendedIntervalDays");
          final int _cursorIndexOfAdviceSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "adviceSummary");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfAppliedToPlant = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedToPlant");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final GreenhouseEnvEntity _result;
          // moveToFirst returns false when the query returns no rows, which sends the code to the
          // null branch below instead of reading columns.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTargetPlantId;
            _tmpTargetPlantId = _cursor.getLong(_cursorIndexOfTargetPlantId);
            final String _tmpTargetPlantName;
            if (_cursor.isNull(_cursorIndexOfTargetPlantName)) {
              _tmpTargetPlantName = null;
            } else {
              _tmpTargetPlantName = _cursor.getString(_cursorIndexOfTargetPlantName);
            }
            final String _tmpRoomOrientation;
            if (_cursor.isNull(_cursorIndexOfRoomOrientation)) {
              _tmpRoomOrientation = null;
            } else {
              _tmpRoomOrientation = _cursor.getString(_cursorIndexOfRoomOrientation);
            }
            final int _tmpSunlightHours;
            _tmpSunlightHours = _cursor.getInt(_cursorIndexOfSunlightHours);
            final String _tmpVentilationLevel;
            if (_cursor.isNull(_cursorIndexOfVentilationLevel)) {
              _tmpVentilationLevel = null;
            } else {
              _tmpVentilationLevel = _cursor.getString(_cursorIndexOfVentilationLevel);
            }
            final int _tmpTemperatureC;
            _tmpTemperatureC = _cursor.getInt(_cursorIndexOfTemperatureC);
            final String _tmpPotMaterial;
            if (_cursor.isNull(_cursorIndexOfPotMaterial)) {
              _tmpPotMaterial = null;
            } else {
              _tmpPotMaterial = _cursor.getString(_cursorIndexOfPotMaterial);
            }
            final int _tmpAdaptationScore;
            _tmpAdaptationScore = _cursor.getInt(_cursorIndexOfAdaptationScore);
            final String _tmpRiskWarnings;
            if (_cursor.isNull(_cursorIndexOfRiskWarnings)) {
              _tmpRiskWarnings = null;
            } else {
              _tmpRiskWarnings = _cursor.getString(_cursorIndexOfRiskWarnings);
            }
            final String _tmpSoilMixSummary;
            if (_cursor.isNull(_cursorIndexOfSoilMixSummary)) {
              _tmpSoilMixSummary = null;
            } else {
              _tmpSoilMixSummary = _cursor.getString(_cursorIndexOfSoilMixSummary);
            }
            final int _tmpPeatPct;
            _tmpPeatPct = _cursor.getInt(_cursorIndexOfPeatPct);
            final int _tmpPerlitePct;
            _tmpPerlitePct = _cursor.getInt(_cursorIndexOfPerlitePct);
            final int _tmpPineBarkPct;
            _tmpPineBarkPct = _cursor.getInt(_cursorIndexOfPineBarkPct);
            final int _tmpAkadamaPct;
            _tmpAkadamaPct = _cursor.getInt(_cursorIndexOfAkadamaPct);
            final int _tmpRecommendedIntervalDays;
            _tmpRecommendedIntervalDays = _cursor.getInt(_cursorIndexOfRecommendedIntervalDays);
            final String _tmpAdviceSummary;
            if (_cursor.isNull(_cursorIndexOfAdviceSummary)) {
              _tmpAdviceSummary = null;
            } else {
              _tmpAdviceSummary = _cursor.getString(_cursorIndexOfAdviceSummary);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final boolean _tmpAppliedToPlant;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAppliedToPlant);
            _tmpAppliedToPlant = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Same positional mapping as observeAll; any column change has to be repeated in each
            // of the four read methods.
            _result = new GreenhouseEnvEntity(_tmpId,_tmpTargetPlantId,_tmpTargetPlantName,_tmpRoomOrientation,_tmpSunlightHours,_tmpVentilationLevel,_tmpTemperatureC,_tmpPotMaterial,_tmpAdaptationScore,_tmpRiskWarnings,_tmpSoilMixSummary,_tmpPeatPct,_tmpPerlitePct,_tmpPineBarkPct,_tmpAkadamaPct,_tmpRecommendedIntervalDays,_tmpAdviceSummary,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpAppliedToPlant,_tmpCreatedAt);
          } else {
            // A null emission is the signal that no record exists yet, so collectors must handle
            // null values.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in observeAll, the query object lives as long as this callable and is released from
      // finalize rather than after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of all records, newest first, returned as a suspending call instead of a Flow,
  // so later writes do not deliver new results.
  @Override
  public Object allRecords(final Continuation<? super List<GreenhouseEnvEntity>> $completion) {
    final String _sql = "SELECT * FROM greenhouse_env_records ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal is given to CoroutinesRoom.execute, which cancels it if the calling
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GreenhouseEnvEntity>>() {
      @Override
      @NonNull
      public List<GreenhouseEnvEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTargetPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantId");
          final int _cursorIndexOfTargetPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantName");
          final int _cursorIndexOfRoomOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "roomOrientation");
          final int _cursorIndexOfSunlightHours = CursorUtil.getColumnIndexOrThrow(_cursor, "sunlightHours");
          final int _cursorIndexOfVentilationLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ventilationLevel");
          final int _cursorIndexOfTemperatureC = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureC");
          final int _cursorIndexOfPotMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "potMaterial");
          final int _cursorIndexOfAdaptationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptationScore");
          final int _cursorIndexOfRiskWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "riskWarnings");
          final int _cursorIndexOfSoilMixSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "soilMixSummary");
          final int _cursorIndexOfPeatPct = CursorUtil.getColumnIndexOrThrow(_cursor, "peatPct");
          final int _cursorIndexOfPerlitePct = CursorUtil.getColumnIndexOrThrow(_cursor, "perlitePct");
          final int _cursorIndexOfPineBarkPct = CursorUtil.getColumnIndexOrThrow(_cursor, "pineBarkPct");
          final int _cursorIndexOfAkadamaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "akadamaPct");
          final int _cursorIndexOfRecommendedIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendedIntervalDays");
          final int _cursorIndexOfAdviceSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "adviceSummary");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfAppliedToPlant = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedToPlant");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Same empty-table behavior as observeAll: no rows give an empty list.
          final List<GreenhouseEnvEntity> _result = new ArrayList<GreenhouseEnvEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GreenhouseEnvEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTargetPlantId;
            _tmpTargetPlantId = _cursor.getLong(_cursorIndexOfTargetPlantId);
            final String _tmpTargetPlantName;
            if (_cursor.isNull(_cursorIndexOfTargetPlantName)) {
              _tmpTargetPlantName = null;
            } else {
              _tmpTargetPlantName = _cursor.getString(_cursorIndexOfTargetPlantName);
            }
            final String _tmpRoomOrientation;
            if (_cursor.isNull(_cursorIndexOfRoomOrientation)) {
              _tmpRoomOrientation = null;
            } else {
              _tmpRoomOrientation = _cursor.getString(_cursorIndexOfRoomOrientation);
            }
            final int _tmpSunlightHours;
            _tmpSunlightHours = _cursor.getInt(_cursorIndexOfSunlightHours);
            final String _tmpVentilationLevel;
            if (_cursor.isNull(_cursorIndexOfVentilationLevel)) {
              _tmpVentilationLevel = null;
            } else {
              _tmpVentilationLevel = _cursor.getString(_cursorIndexOfVentilationLevel);
            }
            final int _tmpTemperatureC;
            _tmpTemperatureC = _cursor.getInt(_cursorIndexOfTemperatureC);
            final String _tmpPotMaterial;
            if (_cursor.isNull(_cursorIndexOfPotMaterial)) {
              _tmpPotMaterial = null;
            } else {
              _tmpPotMaterial = _cursor.getString(_cursorIndexOfPotMaterial);
            }
            final int _tmpAdaptationScore;
            _tmpAdaptationScore = _cursor.getInt(_cursorIndexOfAdaptationScore);
            final String _tmpRiskWarnings;
            if (_cursor.isNull(_cursorIndexOfRiskWarnings)) {
              _tmpRiskWarnings = null;
            } else {
              _tmpRiskWarnings = _cursor.getString(_cursorIndexOfRiskWarnings);
            }
            final String _tmpSoilMixSummary;
            if (_cursor.isNull(_cursorIndexOfSoilMixSummary)) {
              _tmpSoilMixSummary = null;
            } else {
              _tmpSoilMixSummary = _cursor.getString(_cursorIndexOfSoilMixSummary);
            }
            final int _tmpPeatPct;
            _tmpPeatPct = _cursor.getInt(_cursorIndexOfPeatPct);
            final int _tmpPerlitePct;
            _tmpPerlitePct = _cursor.getInt(_cursorIndexOfPerlitePct);
            final int _tmpPineBarkPct;
            _tmpPineBarkPct = _cursor.getInt(_cursorIndexOfPineBarkPct);
            final int _tmpAkadamaPct;
            _tmpAkadamaPct = _cursor.getInt(_cursorIndexOfAkadamaPct);
            final int _tmpRecommendedIntervalDays;
            _tmpRecommendedIntervalDays = _cursor.getInt(_cursorIndexOfRecommendedIntervalDays);
            final String _tmpAdviceSummary;
            if (_cursor.isNull(_cursorIndexOfAdviceSummary)) {
              _tmpAdviceSummary = null;
            } else {
              _tmpAdviceSummary = _cursor.getString(_cursorIndexOfAdviceSummary);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final boolean _tmpAppliedToPlant;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAppliedToPlant);
            _tmpAppliedToPlant = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new GreenhouseEnvEntity(_tmpId,_tmpTargetPlantId,_tmpTargetPlantName,_tmpRoomOrientation,_tmpSunlightHours,_tmpVentilationLevel,_tmpTemperatureC,_tmpPotMaterial,_tmpAdaptationScore,_tmpRiskWarnings,_tmpSoilMixSummary,_tmpPeatPct,_tmpPerlitePct,_tmpPineBarkPct,_tmpAkadamaPct,_tmpRecommendedIntervalDays,_tmpAdviceSummary,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpAppliedToPlant,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, because this query object is never reused;
          // release comes after the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads one record by id once; the result is null when no row has that id.
  @Override
  public Object getById(final long id, final Continuation<? super GreenhouseEnvEntity> $completion) {
    final String _sql = "SELECT * FROM greenhouse_env_records WHERE id = ?";
    // Acquired with one argument slot to match the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound before execute is called, so the value is fixed by the time the query runs; for id 3
    // the query reads WHERE id = 3.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GreenhouseEnvEntity>() {
      @Override
      @Nullable
      public GreenhouseEnvEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTargetPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantId");
          final int _cursorIndexOfTargetPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "targetPlantName");
          final int _cursorIndexOfRoomOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "roomOrientation");
          final int _cursorIndexOfSunlightHours = CursorUtil.getColumnIndexOrThrow(_cursor, "sunlightHours");
          final int _cursorIndexOfVentilationLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "ventilationLevel");
          final int _cursorIndexOfTemperatureC = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureC");
          final int _cursorIndexOfPotMaterial = CursorUtil.getColumnIndexOrThrow(_cursor, "potMaterial");
          final int _cursorIndexOfAdaptationScore = CursorUtil.getColumnIndexOrThrow(_cursor, "adaptationScore");
          final int _cursorIndexOfRiskWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "riskWarnings");
          final int _cursorIndexOfSoilMixSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "soilMixSummary");
          final int _cursorIndexOfPeatPct = CursorUtil.getColumnIndexOrThrow(_cursor, "peatPct");
          final int _cursorIndexOfPerlitePct = CursorUtil.getColumnIndexOrThrow(_cursor, "perlitePct");
          final int _cursorIndexOfPineBarkPct = CursorUtil.getColumnIndexOrThrow(_cursor, "pineBarkPct");
          final int _cursorIndexOfAkadamaPct = CursorUtil.getColumnIndexOrThrow(_cursor, "akadamaPct");
          final int _cursorIndexOfRecommendedIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendedIntervalDays");
          final int _cursorIndexOfAdviceSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "adviceSummary");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfAppliedToPlant = CursorUtil.getColumnIndexOrThrow(_cursor, "appliedToPlant");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final GreenhouseEnvEntity _result;
          // Only the first row is read; if several rows shared an id, the rest would be ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTargetPlantId;
            _tmpTargetPlantId = _cursor.getLong(_cursorIndexOfTargetPlantId);
            final String _tmpTargetPlantName;
            if (_cursor.isNull(_cursorIndexOfTargetPlantName)) {
              _tmpTargetPlantName = null;
            } else {
              _tmpTargetPlantName = _cursor.getString(_cursorIndexOfTargetPlantName);
            }
            final String _tmpRoomOrientation;
            if (_cursor.isNull(_cursorIndexOfRoomOrientation)) {
              _tmpRoomOrientation = null;
            } else {
              _tmpRoomOrientation = _cursor.getString(_cursorIndexOfRoomOrientation);
            }
            final int _tmpSunlightHours;
            _tmpSunlightHours = _cursor.getInt(_cursorIndexOfSunlightHours);
            final String _tmpVentilationLevel;
            if (_cursor.isNull(_cursorIndexOfVentilationLevel)) {
              _tmpVentilationLevel = null;
            } else {
              _tmpVentilationLevel = _cursor.getString(_cursorIndexOfVentilationLevel);
            }
            final int _tmpTemperatureC;
            _tmpTemperatureC = _cursor.getInt(_cursorIndexOfTemperatureC);
            final String _tmpPotMaterial;
            if (_cursor.isNull(_cursorIndexOfPotMaterial)) {
              _tmpPotMaterial = null;
            } else {
              _tmpPotMaterial = _cursor.getString(_cursorIndexOfPotMaterial);
            }
            final int _tmpAdaptationScore;
            _tmpAdaptationScore = _cursor.getInt(_cursorIndexOfAdaptationScore);
            final String _tmpRiskWarnings;
            if (_cursor.isNull(_cursorIndexOfRiskWarnings)) {
              _tmpRiskWarnings = null;
            } else {
              _tmpRiskWarnings = _cursor.getString(_cursorIndexOfRiskWarnings);
            }
            final String _tmpSoilMixSummary;
            if (_cursor.isNull(_cursorIndexOfSoilMixSummary)) {
              _tmpSoilMixSummary = null;
            } else {
              _tmpSoilMixSummary = _cursor.getString(_cursorIndexOfSoilMixSummary);
            }
            final int _tmpPeatPct;
            _tmpPeatPct = _cursor.getInt(_cursorIndexOfPeatPct);
            final int _tmpPerlitePct;
            _tmpPerlitePct = _cursor.getInt(_cursorIndexOfPerlitePct);
            final int _tmpPineBarkPct;
            _tmpPineBarkPct = _cursor.getInt(_cursorIndexOfPineBarkPct);
            final int _tmpAkadamaPct;
            _tmpAkadamaPct = _cursor.getInt(_cursorIndexOfAkadamaPct);
            final int _tmpRecommendedIntervalDays;
            _tmpRecommendedIntervalDays = _cursor.getInt(_cursorIndexOfRecommendedIntervalDays);
            final String _tmpAdviceSummary;
            if (_cursor.isNull(_cursorIndexOfAdviceSummary)) {
              _tmpAdviceSummary = null;
            } else {
              _tmpAdviceSummary = _cursor.getString(_cursorIndexOfAdviceSummary);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final boolean _tmpAppliedToPlant;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAppliedToPlant);
            _tmpAppliedToPlant = _tmp != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new GreenhouseEnvEntity(_tmpId,_tmpTargetPlantId,_tmpTargetPlantName,_tmpRoomOrientation,_tmpSunlightHours,_tmpVentilationLevel,_tmpTemperatureC,_tmpPotMaterial,_tmpAdaptationScore,_tmpRiskWarnings,_tmpSoilMixSummary,_tmpPeatPct,_tmpPerlitePct,_tmpPineBarkPct,_tmpAkadamaPct,_tmpRecommendedIntervalDays,_tmpAdviceSummary,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpAppliedToPlant,_tmpCreatedAt);
          } else {
            // No matching row gives null rather than an exception, so callers must check the
            // result before use.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in the finally block after the cursor closes, whether the read succeeded or
          // threw.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a string, integer, long or boolean that
  // needs no type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

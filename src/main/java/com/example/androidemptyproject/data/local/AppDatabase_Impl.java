/*
 * Hand-written stand-in for the class Room's annotation processor would generate for AppDatabase
 * (this build has no processor); Room.databaseBuilder finds it by the name AppDatabase_Impl. It
 * creates the five tables with the columns the DAO implementations read and write, registers all
 * five table names with the InvalidationTracker so observed queries re-run after writes, and hands
 * out one DAO implementation of each kind. CREATE_* must change together with IDENTITY_HASH.
 */
package com.example.androidemptyproject.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unchecked and deprecation warnings are silenced for the Room base class APIs used here.
 * RoomDatabase calls createOpenHelper and createInvalidationTracker while it is being built. Each
 * DAO is created on its first request and then shared by every later caller.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // createAllTables stores this hash in room_master_table. It is also passed to RoomOpenHelper as
  // both the identity and the legacy hash, and on every open RoomOpenHelper compares it with the
  // hash stored in the file. A schema change made at the same version number therefore needs a new
  // value here.
  private static final String IDENTITY_HASH = "b3f1d6a2c94e4e0f8a7d5c3b2e1f0a95";

  // The one list of table names used to drop, to clear and to register with the invalidation
  // tracker. A table added to CREATE_TABLES but not here would survive clearAllTables and
  // dropAllTables, and writes to it would not be reported to the tracker.
  private static final String[] TABLES = {
      "plants", "care_logs", "diaries", "bloom_plans", "greenhouse_env_records"};

  // Column names must match the names the DAO mappings read, such as c.long("plantId"). Columns
  // are NOT NULL unless the matching entity field is nullable, as with coverUri, note and
  // imageUri. IF NOT EXISTS lets these statements run on a file that already has the tables.
  private static final String[] CREATE_TABLES = {
      "CREATE TABLE IF NOT EXISTS `plants` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `tags` TEXT NOT NULL, `soilType` TEXT NOT NULL, `waterIntervalDays` INTEGER NOT NULL, `coverUri` TEXT, `note` TEXT, `pinned` INTEGER NOT NULL, `soilMixHint` TEXT NOT NULL, `recommendedIntervalDays` INTEGER NOT NULL, `lastCareAt` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `care_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plantId` INTEGER NOT NULL, `type` TEXT NOT NULL, `note` TEXT, `imageUri` TEXT, `createdAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `diaries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plantId` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `phenology` TEXT NOT NULL, `imageUri` TEXT, `createdAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `bloom_plans` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plantId` INTEGER NOT NULL, `title` TEXT NOT NULL, `stage` TEXT NOT NULL, `checkedStages` TEXT NOT NULL, `targetMillis` INTEGER NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `greenhouse_env_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `targetPlantId` INTEGER NOT NULL, `targetPlantName` TEXT NOT NULL, `roomOrientation` TEXT NOT NULL, `sunlightHours` INTEGER NOT NULL, `ventilationLevel` TEXT NOT NULL, `temperatureC` INTEGER NOT NULL, `potMaterial` TEXT NOT NULL, `adaptationScore` INTEGER NOT NULL, `riskWarnings` TEXT NOT NULL, `soilMixSummary` TEXT NOT NULL, `peatPct` INTEGER NOT NULL, `perlitePct` INTEGER NOT NULL, `pineBarkPct` INTEGER NOT NULL, `akadamaPct` INTEGER NOT NULL, `recommendedIntervalDays` INTEGER NOT NULL, `adviceSummary` TEXT NOT NULL, `syncState` TEXT NOT NULL, `syncReceiptId` TEXT NOT NULL, `syncedAt` INTEGER NOT NULL, `appliedToPlant` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)"};

  // The getters read these fields without holding the lock, so volatile is what lets a DAO built
  // on one thread be seen fully built by another.
  private volatile PlantDao _plantDao;
  private volatile CareLogDao _careLogDao;
  private volatile DiaryDao _diaryDao;
  private volatile BloomPlanDao _bloomPlanDao;
  private volatile GreenhouseEnvDao _greenhouseEnvDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 5 is the schema version given to RoomOpenHelper. When a file's stored version differs,
    // RoomOpenHelper looks for migrations in the configuration. If it finds none and destructive
    // fallback is allowed, it calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs only when the file has no schema yet: first the five tables, then the master table
        // and the hash that later opens check.
        for (String sql : CREATE_TABLES) {
          db.execSQL(sql);
        }
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Deletes every listed table and its data, then tells each registered callback that a
        // destructive migration happened.
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        // mCallbacks is null when the builder registered no callbacks; it is copied to a local so
        // the field is read only once.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Records this connection as the database's own and prepares the invalidation tracker on
        // it before any user callback runs. Callbacks therefore see a database whose writes are
        // already being tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Before a migration, removes any FTS sync triggers Room created; none of the five tables
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Accepts the tables already in the file without comparing their columns to CREATE_TABLES;
        // only the identity hash ties a file to this schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the DatabaseConfiguration; a null name gives an in-memory database
    // by SupportSQLiteOpenHelper convention.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no FTS shadow tables or views, so both maps are empty and the tracker knows only
    // the names in TABLES.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either every table is emptied or, if a delete fails,
      // none is.
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction ends even when a delete throws. A full
      // WAL checkpoint then writes the log back into the main file. VACUUM, which SQLite refuses
      // inside a transaction, runs only when no outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converters it needs; BloomPlanDao_Impl and CareLogDao_Impl report
    // none.
    _typeConvertersMap.put(PlantDao.class, PlantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CareLogDao.class, CareLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiaryDao.class, DiaryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BloomPlanDao.class, BloomPlanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GreenhouseEnvDao.class, GreenhouseEnvDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so version changes depend only on the migrations given in the
    // configuration.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public PlantDao plantDao() {
    // Double-checked locking: the unlocked read serves every call after the first. The second
    // check inside synchronized(this) makes two threads racing on the first call build only one
    // PlantDao_Impl. The other four getters repeat this pattern on the same monitor.
    if (_plantDao != null) {
      return _plantDao;
    }
    synchronized (this) {
      if (_plantDao == null) {
        _plantDao = new PlantDao_Impl(this);
      }
      return _plantDao;
    }
  }

  @Override
  public CareLogDao careLogDao() {
    if (_careLogDao != null) {
      return _careLogDao;
    }
    synchronized (this) {
      if (_careLogDao == null) {
        _careLogDao = new CareLogDao_Impl(this);
      }
      return _careLogDao;
    }
  }

  @Override
  public DiaryDao diaryDao() {
    if (_diaryDao != null) {
      return _diaryDao;
    }
    synchronized (this) {
      if (_diaryDao == null) {
        _diaryDao = new DiaryDao_Impl(this);
      }
      return _diaryDao;
    }
  }

  @Override
  public BloomPlanDao bloomPlanDao() {
    if (_bloomPlanDao != null) {
      return _bloomPlanDao;
    }
    synchronized (this) {
      if (_bloomPlanDao == null) {
        _bloomPlanDao = new BloomPlanDao_Impl(this);
      }
      return _bloomPlanDao;
    }
  }

  @Override
  public GreenhouseEnvDao greenhouseEnvDao() {
    if (_greenhouseEnvDao != null) {
      return _greenhouseEnvDao;
    }
    synchronized (this) {
      if (_greenhouseEnvDao == null) {
        // The DAO receives this database, so its SQL runs through the open helper built in
        // createOpenHelper.
        _greenhouseEnvDao = new GreenhouseEnvDao_Impl(this);
      }
      return _greenhouseEnvDao;
    }
  }
}

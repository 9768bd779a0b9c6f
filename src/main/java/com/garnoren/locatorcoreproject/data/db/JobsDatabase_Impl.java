/*
 * Wires the SQLite side of the jobs database. createOpenHelper hands Room a delegate that creates,
 * drops, opens and checks the three tables. createInvalidationTracker names those tables so that
 * change observers can be notified. The DAO getters build each DAO lazily over this same database.
 * Opening runs through onOpen, which stores the connection, turns on constraints and starts change
 * tracking before any builder callbacks run. clearAllTables empties all three tables in one
 * transaction and then compacts the file.
 */
package com.garnoren.locatorcoreproject.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garnoren.locatorcoreproject.data.models.dao.ConfigDao;
import com.garnoren.locatorcoreproject.data.models.dao.ConfigDao_Impl;
import com.garnoren.locatorcoreproject.data.models.dao.JobsDao;
import com.garnoren.locatorcoreproject.data.models.dao.JobsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room finds this class by name (JobsDatabase + "_Impl"). It creates the jobs, records and config
 * tables of schema version 1, turns foreign keys on for every connection so that records are
 * deleted with their job, and hands out one DAO instance of each kind.
 */
@SuppressWarnings("unchecked")
public final class JobsDatabase_Impl extends JobsDatabase {
  /**
   * Set on the first call to cachedJobsDao. It is volatile so that a thread taking the unlocked
   * path sees a fully published instance.
   */
  private volatile JobsDao _jobsDao;

  /**
   * Filled by configDao with the same lazy, double-checked pattern as _jobsDao.
   */
  private volatile ConfigDao _configDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the Delegate is the schema version. RoomOpenHelper compares it with the
    // file's version to choose between creating, migrating or simply opening. The trailing hash
    // arguments are checked against the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // job_id is the auto-increment key that records.job_id refers to. Every column is NOT
        // NULL, so the entity must supply each value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `jobs` (`job_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `job_reference` TEXT NOT NULL, `metadata` TEXT NOT NULL, `latitude_reference_correction` REAL NOT NULL, `longitude_reference_correction` REAL NOT NULL, `reference_point_id` INTEGER NOT NULL, `ref_part_of_job` INTEGER NOT NULL)");
        // This index must stay identical to the one declared in validateMigration, or checkTable
        // rejects the schema.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_jobs_job_id` ON `jobs` (`job_id`)");
        // The ON DELETE CASCADE on this table only takes effect because onOpen enables foreign
        // keys for the connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `job_id` INTEGER NOT NULL, `content` TEXT NOT NULL, `latitude_correction` REAL NOT NULL, `longitude_correction` REAL NOT NULL, FOREIGN KEY(`job_id`) REFERENCES `jobs`(`job_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lastCacheTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash that later opens compare against. INSERT OR REPLACE keeps a
        // single row for this fixed id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba77c94d2a8f5039c8ec6486313acf1a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room rebuilds the database destructively. Only the app's tables are dropped,
        // and createAllTables recreates them afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `jobs`");
        _db.execSQL("DROP TABLE IF EXISTS `records`");
        _db.execSQL("DROP TABLE IF EXISTS `config`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder. It is null when none were
        // added, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so that the database object is usable by the tracking setup and the
        // callbacks that follow.
        mDatabase = _db;
        // SQLite leaves foreign keys off by default; the CASCADE on records needs them on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts the tracking that lets DAO Flowables re-query when jobs, records or config
        // change. It needs the open connection stored above.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Part of Room's migration steps. It runs before any migration is applied to this file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected schema column by column. Each Column gives the name, SQL type, NOT
        // NULL flag and primary key position, which is 1 for the key and 0 otherwise.
        final HashMap<String, TableInfo.Column> _columnsJobs = new HashMap<String, TableInfo.Column>(7);
        _columnsJobs.put("job_id", new TableInfo.Column("job_id", "INTEGER", true, 1));
        _columnsJobs.put("job_reference", new TableInfo.Column("job_reference", "TEXT", true, 0));
        _columnsJobs.put("metadata", new TableInfo.Column("metadata", "TEXT", true, 0));
        _columnsJobs.put("latitude_reference_correction", new TableInfo.Column("latitude_reference_correction", "REAL", true, 0));
        _columnsJobs.put("longitude_reference_correction", new TableInfo.Column("longitude_reference_correction", "REAL", true, 0));
        _columnsJobs.put("reference_point_id", new TableInfo.Column("reference_point_id", "INTEGER", true, 0));
        _columnsJobs.put("ref_part_of_job", new TableInfo.Column("ref_part_of_job", "INTEGER", true, 0));
        final HashSet<TableInfo.Index> _indicesJobs = new HashSet<TableInfo.Index>(1);
        _indicesJobs.add(new TableInfo.Index("index_jobs_job_id", true, Arrays.asList("job_id")));
        // jobs has no foreign keys of its own; it is the parent side of records.
        final TableInfo _infoJobs = new TableInfo("jobs", _columnsJobs, new HashSet<TableInfo.ForeignKey>(0), _indicesJobs);
        checkTable(_db, _infoJobs, "jobs");
        final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(5);
        _columnsRecords.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1));
        _columnsRecords.put("job_id", new TableInfo.Column("job_id", "INTEGER", true, 0));
        _columnsRecords.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsRecords.put("latitude_correction", new TableInfo.Column("latitude_correction", "REAL", true, 0));
        _columnsRecords.put("longitude_correction", new TableInfo.Column("longitude_correction", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // child columns and the parent columns. They must match the CREATE TABLE for records
        // exactly.
        _foreignKeysRecords.add(new TableInfo.ForeignKey("jobs", "CASCADE", "NO ACTION", Arrays.asList("job_id"), Arrays.asList("job_id")));
        final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, _foreignKeysRecords, new HashSet<TableInfo.Index>(0));
        checkTable(_db, _infoRecords, "records");
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(2);
        _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfig.put("lastCacheTime", new TableInfo.Column("lastCacheTime", "INTEGER", true, 0));
        final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        checkTable(_db, _infoConfig, "config");
      }

      private void checkTable(SupportSQLiteDatabase _db, TableInfo _expected, String _table) {
        // Reads the schema actually on disk. Any difference in columns, keys or indices aborts the
        // open, and the message shows both descriptions.
        final TableInfo _existing = TableInfo.read(_db, _table);
        if (! _expected.equals(_existing)) {
          throw new IllegalStateException("Migration didn't properly handle " + _table + "\n"
                  + " Expected:\n" + _expected + "\n"
                  + " Found:\n" + _existing);
        }
      }
    }, "ba77c94d2a8f5039c8ec6486313acf1a", "ba77c94d2a8f5039c8ec6486313acf1a");
    // The configured name selects the database that the factory opens, and _openCallback drives
    // its creation, migration and opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here can be observed for changes. A new table has to be added here as
    // well.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "jobs","records","config");
  }

  @Override
  public void clearAllTables() {
    // Clearing does blocking I/O, so it refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferred so that jobs can be deleted before the records that point at them.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // jobs is emptied first. Because the cascade action still fires, each job's records go with
      // it, and the next DELETE removes any that remain.
      _db.execSQL("DELETE FROM `jobs`");
      _db.execSQL("DELETE FROM `records`");
      _db.execSQL("DELETE FROM `config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the full checkpoint moves write-ahead log pages into the main
      // file so that VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped when a caller holds one
      // open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public JobsDao cachedJobsDao() {
    // This fast path takes no lock once the DAO exists. The synchronized re-check makes concurrent
    // first calls share a single instance.
    if (_jobsDao != null) {
      return _jobsDao;
    } else {
      synchronized(this) {
        if(_jobsDao == null) {
          _jobsDao = new JobsDao_Impl(this);
        }
        return _jobsDao;
      }
    }
  }

  @Override
  public ConfigDao configDao() {
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new ConfigDao_Impl(this);
        }
        return _configDao;
      }
    }
  }
}

/*
 * Implements the Room database for two tables, `search` and `remaining_media`, and hands out the
 * two DAOs that read and write them. createOpenHelper wires a RoomOpenHelper delegate into the
 * configured SQLite helper factory. On open, the delegate creates the tables on first use, checks
 * the existing schema against the expected one after migrations, and then starts invalidation
 * tracking. The invalidation tracker watches both tables so that observable queries rerun after
 * writes. Each DAO is built lazily with this database and then cached, so every caller shares one
 * instance per DAO type.
 */
package com.garlavan.dependency.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garlavan.dependency.database.dao.RemainingMediaDao;
import com.garlavan.dependency.database.dao.RemainingMediaDaoImpl;
import com.garlavan.dependency.database.dao.SearchDao;
import com.garlavan.dependency.database.dao.SearchDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class GarlavanDatabase_Impl extends GarlavanDatabase {
  /**
   * Both DAO fields are volatile so that the unsynchronized first read in the getters sees a fully
   * constructed instance once another thread has published it.
   */
  private volatile SearchDao _searchDao;

  private volatile RemainingMediaDao _remainingMediaDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views exist, so both maps stay empty and the tracker observes only
    // the two named tables; a table missing from this list would never notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search","remaining_media");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `id` is AUTOINCREMENT, so ids are not reused after deletes, and the unique keyword index
        // below is what makes an INSERT OR REPLACE of a repeated keyword overwrite its old row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search` (`keyword` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modification_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_search_keyword` ON `search` (`keyword`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `remaining_media` (`mediaId` TEXT NOT NULL, `currentPosition` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modification_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_remaining_media_mediaId` ON `remaining_media` (`mediaId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This stored hash must equal the identity hash passed to RoomOpenHelper below; on a later
        // open a different stored value is treated as a schema change needing migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '97aafe3bd6c744888cf25fe1674c6f38')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: both tables are dropped first, then every registered
        // callback is told, and RoomOpenHelper recreates the tables afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `search`");
        _db.execSQL("DROP TABLE IF EXISTS `remaining_media`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is kept for the base class and the tracker is attached to this
        // connection before user callbacks run, so any queries those callbacks make are already
        // tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column records its name, its SQL type, NOT NULL, and its primary key
        // position, which is 1 only for `id`; together they must match what SQLite reports for the
        // table.
        final HashMap<String, TableInfo.Column> _columnsSearch = new HashMap<String, TableInfo.Column>(3);
        _columnsSearch.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 0, null, 1));
        _columnsSearch.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSearch.put("modification_date", new TableInfo.Column("modification_date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearch = new HashSet<TableInfo.Index>(1);
        _indicesSearch.add(new TableInfo.Index("index_search_keyword", true, Arrays.asList("keyword")));
        final TableInfo _infoSearch = new TableInfo("search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
        final TableInfo _existingSearch = TableInfo.read(_db, "search");
        // TableInfo equality compares columns, foreign keys and indices. The first mismatch
        // returns a failure holding both descriptions, so `remaining_media` is checked only when
        // `search` passes.
        if (!_infoSearch.equals(_existingSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "search(com.garlavan.dependency.database.entity.SearchEntity).\n"
                  + " Expected:\n" + _infoSearch + "\n"
                  + " Found:\n" + _existingSearch);
        }
        final HashMap<String, TableInfo.Column> _columnsRemainingMedia = new HashMap<String, TableInfo.Column>(4);
        _columnsRemainingMedia.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 0, null, 1));
        _columnsRemainingMedia.put("currentPosition", new TableInfo.Column("currentPosition", "INTEGER", true, 0, null, 1));
        _columnsRemainingMedia.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRemainingMedia.put("modification_date", new TableInfo.Column("modification_date", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemainingMedia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemainingMedia = new HashSet<TableInfo.Index>(1);
        _indicesRemainingMedia.add(new TableInfo.Index("index_remaining_media_mediaId", true, Arrays.asList("mediaId")));
        final TableInfo _infoRemainingMedia = new TableInfo("remaining_media", _columnsRemainingMedia, _foreignKeysRemainingMedia, _indicesRemainingMedia);
        final TableInfo _existingRemainingMedia = TableInfo.read(_db, "remaining_media");
        if (!_infoRemainingMedia.equals(_existingRemainingMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "remaining_media(com.garlavan.dependency.database.entity.RemainingMediaEntity).\n"
                  + " Expected:\n" + _infoRemainingMedia + "\n"
                  + " Found:\n" + _existingRemainingMedia);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "97aafe3bd6c744888cf25fe1674c6f38", "32a8d0c8c2291b21be7900165cadbdcc");
    // The helper gets the context, the database file name and the callback above; the concrete
    // helper comes from whatever factory the configuration carries.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rows of both tables are deleted in one transaction and off the main thread. A full WAL
    // checkpoint then flushes the log, and VACUUM shrinks the file. VACUUM cannot run inside a
    // transaction, so it is skipped when this call sits within an outer one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `search`");
      _db.execSQL("DELETE FROM `remaining_media`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The cursor is closed at once because only the checkpoint side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RemainingMediaDao getRemainingMediaDao() {
    // Double-checked locking: the fast path skips the lock after the first creation, and the
    // recheck inside the lock keeps two racing threads from building two DAOs.
    if (_remainingMediaDao != null) {
      return _remainingMediaDao;
    } else {
      synchronized(this) {
        if(_remainingMediaDao == null) {
          _remainingMediaDao = new RemainingMediaDaoImpl(this);
        }
        return _remainingMediaDao;
      }
    }
  }

  @Override
  public SearchDao getSearchDao() {
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDaoImpl(this);
        }
        return _searchDao;
      }
    }
  }
}

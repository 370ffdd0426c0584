/*
 * Keeps search keywords in the `search` table. insert upserts a keyword inside a transaction, and
 * deleteById removes one row by its id. getAll returns an observable list that is newest first and
 * is queried again whenever the invalidation tracker reports a change to `search`. Every operation
 * runs against the RoomDatabase given to the constructor.
 */
package com.garlavan.dependency.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlavan.dependency.database.entity.SearchEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchDaoImpl implements SearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SearchEntity> __insertionAdapterOfSearchEntity;

  /**
   * This one compiled DELETE is shared by all callers, so each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __deleteAdapter;

  public SearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchEntity = new EntityInsertionAdapter<SearchEntity>(__db) {
      @Override
      public String createQuery() {
        // The unique keyword index plus OR REPLACE keeps one row per keyword. Saving "cats" at
        // date 100 and again at date 200 with id 0 leaves a single row with a new id and date 200,
        // which getAll then lists first.
        return "INSERT OR REPLACE INTO `search` (`keyword`,`id`,`modification_date`) VALUES (?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchEntity value) {
        if (value.getKeyword() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeyword());
        }
        // An id of 0 becomes NULL through nullif, so SQLite assigns a fresh id.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getModificationDate());
      }
    };
    // The update adapter is created but never kept
    new EntityDeletionOrUpdateAdapter<SearchEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `search` SET `keyword` = ?,`id` = ?,`modification_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchEntity value) {
        if (value.getKeyword() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKeyword());
        }
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getModificationDate());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__deleteAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SearchEntity searchEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchEntity.insert(searchEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally only after
    // endTransaction, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __deleteAdapter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id that matches no row changes zero rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAdapter.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SearchEntity>> getAll() {
    // The query object is acquired once and reused for every run of the callable below, not per
    // observation.
    final String _sql = "SELECT * FROM search  ORDER BY modification_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again in the background each time `search` is invalidated while the
    // LiveData has observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"search"}, false, new Callable<List<SearchEntity>>() {
      @Override
      public List<SearchEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfModificationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modification_date");
          // The list is presized from the row count, and an empty table gives an empty list, never
          // null.
          final List<SearchEntity> _result = new ArrayList<SearchEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SearchEntity _item;
            final String _tmpKeyword;
            _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
            _item = new SearchEntity(_tmpKeyword);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpModification_date;
            _tmpModification_date = _cursor.getLong(_cursorIndexOfModificationDate);
            _item.setModificationDate(_tmpModification_date);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the callable is garbage collected, because the LiveData
        // may rerun it at any time until then.
        _statement.release();
      }
    });
  }
}

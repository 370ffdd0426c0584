/*
 * Keeps one saved playback position per media id in `remaining_media`. insert upserts a row inside
 * a transaction on the shared database, and findByMediaId reads back at most one row as an entity.
 * Both methods use the RoomDatabase handed to the constructor, which also supplies the
 * transactions and the pooled query objects.
 */
package com.garlavan.dependency.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlavan.dependency.database.entity.RemainingMediaEntity;

public final class RemainingMediaDaoImpl implements RemainingMediaDao {
  private final RoomDatabase __db;

  /**
   * The adapter compiles its INSERT once and reuses it for each insert call.
   */
  private final EntityInsertionAdapter<RemainingMediaEntity> __insertionAdapterOfRemainingMediaEntity;

  public RemainingMediaDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemainingMediaEntity = new EntityInsertionAdapter<RemainingMediaEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id; a
        // nonzero id is kept. OR REPLACE deletes any row with the same `id` or the same `mediaId`,
        // so saving ("m1", 5000) with id 0 when "m1" exists replaces that row with one carrying a
        // new id.
        return "INSERT OR REPLACE INTO `remaining_media` (`mediaId`,`currentPosition`,`id`,`modification_date`) VALUES (?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemainingMediaEntity value) {
        // The column is NOT NULL with no default, so a bound NULL makes SQLite abort the insert
        // even under OR REPLACE.
        if (value.getMediaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMediaId());
        }
        stmt.bindLong(2, value.getCurrentPosition());
        stmt.bindLong(3, value.getId());
        stmt.bindLong(4, value.getModificationDate());
      }
    };
    // The update adapter and delete statement are created but never kept
    new EntityDeletionOrUpdateAdapter<RemainingMediaEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `remaining_media` SET `mediaId` = ?,`currentPosition` = ?,`id` = ?,`modification_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemainingMediaEntity value) {
        if (value.getMediaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMediaId());
        }
        stmt.bindLong(2, value.getCurrentPosition());
        stmt.bindLong(3, value.getId());
        stmt.bindLong(4, value.getModificationDate());
        stmt.bindLong(5, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM remaining_media WHERE mediaId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RemainingMediaEntity remainingMediaEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is never reached and endTransaction rolls the
      // write back.
      __insertionAdapterOfRemainingMediaEntity.insert(remainingMediaEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RemainingMediaEntity findByMediaId(final String mediaId) {
    final String _sql = "SELECT * FROM remaining_media WHERE mediaId = ? LIMIT 1";
    // The query object comes from a shared pool and must be released, which the finally block
    // below does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `mediaId = NULL` matches no row, so the method returns null.
    if (mediaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfCurrentPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "currentPosition");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModificationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modification_date");
      final RemainingMediaEntity _result;
      // An empty cursor yields null instead of an exception, so callers must handle a media id
      // with no saved position.
      if(_cursor.moveToFirst()) {
        final String _tmpMediaId;
        _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        final long _tmpCurrentPosition;
        _tmpCurrentPosition = _cursor.getLong(_cursorIndexOfCurrentPosition);
        // The constructor takes only the media id and the position; `id` and the modification date
        // are set afterwards from their own columns.
        _result = new RemainingMediaEntity(_tmpMediaId,_tmpCurrentPosition);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpModification_date;
        _tmpModification_date = _cursor.getLong(_cursorIndexOfModificationDate);
        _result.setModificationDate(_tmpModification_date);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

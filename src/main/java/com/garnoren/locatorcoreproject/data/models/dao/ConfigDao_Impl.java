/*
 * Backs ConfigDao with raw statements on the config table. insertConfig binds a ConfigEntity's id
 * and lastCacheTime into the insert inside a transaction. getConfig wraps a SELECT in a Callable
 * that RxRoom re-runs whenever the invalidation tracker reports config as changed, so observers
 * receive each new row.
 */
package com.garnoren.locatorcoreproject.data.models.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garnoren.locatorcoreproject.data.models.entity.ConfigEntity;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

/**
 * This class implements ConfigDao over the config table: one replacing insert and a Flowable that
 * re-reads the table on every change.
 */
@SuppressWarnings("unchecked")
public final class ConfigDao_Impl extends ConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfConfigEntity;

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigEntity = new EntityInsertionAdapter<ConfigEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL, so the database picks the key of a new row.
        return "INSERT OR REPLACE INTO `config`(`id`,`lastCacheTime`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigEntity value) {
        // The id is bound first because the SQL wraps the first parameter in nullif. A nonzero id
        // such as 1 replaces the row that has that key.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLastCacheTime());
      }
    };
  }

  @Override
  public void insertConfig(final ConfigEntity config) {
    // The transaction makes the insert atomic, and Room's change notification for config follows
    // its commit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigEntity.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<ConfigEntity> getConfig() {
    final String _sql = "SELECT * FROM config";
    // The statement takes no bind arguments. It comes from Room's pool and is handed back in
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable returns null for an empty table, and RxRoom then emits nothing.
    return RxRoom.createFlowable(__db, new String[]{"config"}, new Callable<ConfigEntity>() {
      @Override
      public ConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastCacheTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCacheTime");
          final ConfigEntity _result;
          // Only the first row returned is mapped; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpLastCacheTime;
            _tmpLastCacheTime = _cursor.getLong(_cursorIndexOfLastCacheTime);
            _result = new ConfigEntity(_tmpId,_tmpLastCacheTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even when getColumnIndexOrThrow throws for
          // a missing column.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}

/*
 * Implements PenDao on Room. The constructor builds two adapters once: one holds the INSERT
 * statement and one the UPDATE statement, and both bind a PenEntity's penId, name and macAddress.
 * The lookup builds its query on each call and copies the first matching row into a new PenEntity.
 * Each write runs between beginTransaction and endTransaction on the shared RoomDatabase, so a
 * write that throws is rolled back. Every method runs synchronously on the calling thread.
 */
package com.zenvavia.aiwriter.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.zenvavia.aiwriter.room.bean.PenEntity;

/**
 * Room data access for the PenEntity table. Each write runs in its own transaction.
 */
public class PenDao_Impl implements PenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PenEntity> __insertionAdapterOfPenEntity;

  private final EntityDeletionOrUpdateAdapter<PenEntity> __updateAdapterOfPenEntity;

  public PenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPenEntity = new EntityInsertionAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes the statement fail and throw,
        // and the transaction in insert is then rolled back.
        return "INSERT OR ABORT INTO `PenEntity`(`penId`,`name`,`macAddress`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        // Null fields are bound as SQL NULL instead of being passed to bindString, and positions 1
        // to 3 follow the column list in the query.
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
      }
    };
    this.__updateAdapterOfPenEntity = new EntityDeletionOrUpdateAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        // penId is both set and used as the key, and bind gives both the same value, so the row
        // keeps its penId and in effect only name and macAddress change.
        return "UPDATE OR ABORT `PenEntity` SET `penId` = ?,`name` = ?,`macAddress` = ? WHERE `penId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        // A null penId binds NULL into the WHERE clause, which equals nothing in SQL, so such an
        // update touches no row.
        if (value.getPenId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPenId());
        }
      }
    };
  }

  @Override
  public void insert(PenEntity penEntity) {
    // endTransaction commits only after setTransactionSuccessful; if the adapter throws, that call
    // is skipped and the write is undone.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPenEntity.insert(penEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PenEntity penEntity) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but that count is dropped, so updating a pen
      // that is not stored changes nothing and raises no error.
      __updateAdapterOfPenEntity.handle(penEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PenEntity getPenByMacAddress(String macAddress) {
    final String _sql = "SELECT * FROM PenEntity WHERE macAddress = ? LIMIT 1";
    // acquire takes a pooled statement with one argument slot, and the finally below releases it
    // back to the pool even when the query throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MAC binds NULL, and macAddress = NULL matches no row, so getPenByMacAddress(null)
    // returns null.
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfPenId = _cursor.getColumnIndexOrThrow("penId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final PenEntity _result;
      // Because of LIMIT 1, only one row is read when several pens share a MAC address, and
      // without ORDER BY which one is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new PenEntity();
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        _result.setPenId(_tmpPenId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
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

/*
 * Stores RecognizeEntity rows in the RecognizeEntity table and reads them back through a
 * RoomDatabase. The constructor builds four reusable statement helpers once. Each write method
 * runs its helper between beginTransaction and endTransaction, and commits only when
 * setTransactionSuccessful was reached, so a thrown exception leaves the table unchanged. The read
 * methods bind arguments to a pooled RoomSQLiteQuery and walk the cursor, copying each column into
 * a new RecognizeEntity. They turn the nullable modifyTime and the 0/1 isNeedUpload column back
 * into Java values, and they close the cursor and release the query in finally blocks.
 */
package com.zenvavia.aiwriter.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zenvavia.aiwriter.room.bean.RecognizeEntity;

import java.util.ArrayList;
import java.util.List;

public class RecognizeDao_Impl implements RecognizeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecognizeEntity> __insertionAdapterOfRecognizeEntity;

  private final EntityDeletionOrUpdateAdapter<RecognizeEntity> __deletionAdapterOfRecognizeEntity;

  private final EntityDeletionOrUpdateAdapter<RecognizeEntity> __updateAdapterOfRecognizeEntity;

  /**
   * Compiled "delete every row" statement, handed out by acquire and given back by release so
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public RecognizeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecognizeEntity = new EntityInsertionAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception instead of
        // replacing the existing row; the five placeholders are filled by bind below in this
        // column order.
        return "INSERT OR ABORT INTO `RecognizeEntity`(`noteId`,`language`,`recognizeResult`,`modifyTime`,`isNeedUpload`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        // Null getters are bound as SQL NULL because bindString does not accept null and
        // getModifyTime's boxed Long would throw if unboxed for bindLong.
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getRecognizeResult() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecognizeResult());
        }
        if (value.getModifyTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getModifyTime());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers below turn any
        // non-zero value back into true.
        _tmp = value.isNeedUpload() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfRecognizeEntity = new EntityDeletionOrUpdateAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by noteId and the entity's other fields play no part; a null
        // noteId binds NULL, which equals no row, so nothing is deleted.
        return "DELETE FROM `RecognizeEntity` WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
      }
    };
    this.__updateAdapterOfRecognizeEntity = new EntityDeletionOrUpdateAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 5 carry the new values and slot 6 the noteId that finds the row, so the same
        // noteId is bound twice.
        return "UPDATE OR ABORT `RecognizeEntity` SET `noteId` = ?,`language` = ?,`recognizeResult` = ?,`modifyTime` = ?,`isNeedUpload` = ? WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getRecognizeResult() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecognizeResult());
        }
        if (value.getModifyTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getModifyTime());
        }
        final int _tmp;
        _tmp = value.isNeedUpload() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // The WHERE key comes from the same getter as slot 1, so this update rewrites noteId with
        // its current value and cannot move a row to another noteId.
        if (value.getNoteId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNoteId());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecognizeEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(RecognizeEntity... recognizeEntity) {
    // All entities passed in one call share this transaction: if any insert throws, for example on
    // an OR ABORT conflict, setTransactionSuccessful is skipped and endTransaction rolls back the
    // rows already written in this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecognizeEntity.insert(recognizeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecognizeEntity recognizeEntity) {
    __db.beginTransaction();
    try {
      // Finding no row with this noteId is not an error; the table is simply left as it was.
      __deletionAdapterOfRecognizeEntity.handle(recognizeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RecognizeEntity recognizeEntity) {
    __db.beginTransaction();
    try {
      // An entity whose noteId matches no row changes nothing and raises nothing, while a
      // constraint conflict aborts and the transaction rolls back.
      __updateAdapterOfRecognizeEntity.handle(recognizeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<RecognizeEntity> getAll() {
    final String _sql = "SELECT * FROM RecognizeEntity";
    // No arguments are bound; the pooled query goes back to the pool in the finally block after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, and getColumnIndexOrThrow
      // throws if a column is missing, so a renamed column fails here instead of yielding
      // misplaced data.
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfRecognizeResult = _cursor.getColumnIndexOrThrow("recognizeResult");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfIsNeedUpload = _cursor.getColumnIndexOrThrow("isNeedUpload");
      // The row count only sizes the list; an empty table yields an empty list, never null.
      final List<RecognizeEntity> _result = new ArrayList<RecognizeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeEntity _item;
        _item = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _item.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        // getLong returns a primitive and cannot express NULL, so this check keeps a missing
        // modifyTime as null instead of turning it into a number.
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        // Any non-zero stored value reads as true, so 1 becomes true and 0 false.
        _tmpIsNeedUpload = _tmp != 0;
        _item.setNeedUpload(_tmpIsNeedUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeEntity> getAllByIds(long[] ids) {
    // One placeholder is appended per id: ids {4, 9, 12} gives "... IN (?,?,?)" with 4, 9 and 12
    // bound to slots 1 to 3. ids must not be null because ids.length is read first.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM RecognizeEntity WHERE noteId IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the IN list, so the argument count equals ids.length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      // Slots are numbered from 1 and advance once per id, in array order.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfRecognizeResult = _cursor.getColumnIndexOrThrow("recognizeResult");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfIsNeedUpload = _cursor.getColumnIndexOrThrow("isNeedUpload");
      final List<RecognizeEntity> _result = new ArrayList<RecognizeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeEntity _item_1;
        _item_1 = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item_1.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item_1.setLanguage(_tmpLanguage);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _item_1.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _item_1.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        _tmpIsNeedUpload = _tmp != 0;
        _item_1.setNeedUpload(_tmpIsNeedUpload);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecognizeEntity getRecognizeByNoteId(String noteId) {
    // The query takes exactly one argument; a null noteId binds NULL, which no row equals, so the
    // method then returns null.
    final String _sql = "SELECT * FROM RecognizeEntity WHERE noteId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (noteId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, noteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfRecognizeResult = _cursor.getColumnIndexOrThrow("recognizeResult");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfIsNeedUpload = _cursor.getColumnIndexOrThrow("isNeedUpload");
      final RecognizeEntity _result;
      // Only the first matching row is read and any further rows are ignored; an empty result
      // gives null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _result.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _result.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _result.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        _tmpIsNeedUpload = _tmp != 0;
        _result.setNeedUpload(_tmpIsNeedUpload);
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

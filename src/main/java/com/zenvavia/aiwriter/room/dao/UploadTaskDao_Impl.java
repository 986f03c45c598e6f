/*
 * Persists UploadTask objects in the upload_task table and reads them back by noteId, optionally
 * filtered by file type. The constructor prepares insert, delete and update helpers that bind the
 * object's getters to columns by position. It also prepares three shared SQL statements for
 * removing every row, removing one note's rows and renaming a noteId. Each write runs in its own
 * transaction that commits only when no exception escapes. Readers rebuild each task with the
 * (noteId, fileType, index) constructor, fill the other columns through setters, and convert
 * fileType between the FileType enum and an integer with AiWriteTypeConverters in both directions.
 */
package com.zenvavia.aiwriter.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zenvavia.aiwriter.constants.FileType;
import com.zenvavia.aiwriter.oss.UploadTask;
import com.zenvavia.aiwriter.room.AiWriteTypeConverters;

import java.util.ArrayList;
import java.util.List;

public class UploadTaskDao_Impl implements UploadTaskDao {
  private final RoomDatabase __db;

  /**
   * One converter instance serves every bind and read in this object, turning FileType into a
   * nullable Integer for storage and back again on reading.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  private final EntityInsertionAdapter<UploadTask> __insertionAdapterOfUploadTask;

  private final EntityDeletionOrUpdateAdapter<UploadTask> __deletionAdapterOfUploadTask;

  private final EntityDeletionOrUpdateAdapter<UploadTask> __updateAdapterOfUploadTask;

  /**
   * Each shared statement below is handed out by acquire and must be given back by release before
   * it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteId;

  public UploadTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadTask = new EntityInsertionAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL into `_id` when the bound value is 0 and the value itself
        // otherwise, so 0 becomes NULL and 17 stays 17. OR REPLACE makes a conflicting row be
        // replaced rather than raising an error. `index` is quoted because INDEX is an SQL
        // keyword.
        return "INSERT OR REPLACE INTO `upload_task`(`_id`,`fileId`,`userId`,`fileName`,`filePath`,`time`,`classId`,`noteId`,`fileType`,`index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // The `_id` slot is filled from getUploadedBytes. Slots 2 to 7 take getFileName,
        // getSessionId, getRemotePath, getRemoteUrl, getTotalBytes and getErrorMessage, in that
        // order, into fileId, userId, fileName, filePath, time and classId. The readers use the
        // same pairing, so each value comes back through the matching setter.
        stmt.bindLong(1, value.getUploadedBytes());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSessionId());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemotePath());
        }
        if (value.getRemoteUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemoteUrl());
        }
        stmt.bindLong(6, value.getTotalBytes());
        if (value.getErrorMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getErrorMessage());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNoteId());
        }
        final Integer _tmp;
        // A null from the converter is bound as SQL NULL, so such a task is stored with no
        // fileType.
        _tmp = __aiWriteTypeConverters.convertFileType(value.getFileType());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        // index is a primitive int, so it is bound directly with no null case.
        stmt.bindLong(10, value.getIndex());
      }
    };
    this.__deletionAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `upload_task` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // The row is found only by `_id`, bound from getUploadedBytes, the same value the insert
        // wrote into that column.
        stmt.bindLong(1, value.getUploadedBytes());
      }
    };
    this.__updateAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 10 repeat the insert's bindings and slot 11 is the `_id` key for the WHERE
        // clause.
        return "UPDATE OR ABORT `upload_task` SET `_id` = ?,`fileId` = ?,`userId` = ?,`fileName` = ?,`filePath` = ?,`time` = ?,`classId` = ?,`noteId` = ?,`fileType` = ?,`index` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        stmt.bindLong(1, value.getUploadedBytes());
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSessionId());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemotePath());
        }
        if (value.getRemoteUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemoteUrl());
        }
        stmt.bindLong(6, value.getTotalBytes());
        if (value.getErrorMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getErrorMessage());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNoteId());
        }
        final Integer _tmp;
        _tmp = __aiWriteTypeConverters.convertFileType(value.getFileType());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        stmt.bindLong(10, value.getIndex());
        // The key comes from the same getter as slot 1, so the update rewrites `_id` with its
        // current value; a task whose value matches no `_id` changes nothing.
        stmt.bindLong(11, value.getUploadedBytes());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_task";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by noteId, so every task belonging to one note is removed in one statement.
        final String _query = "DELETE FROM upload_task WHERE noteId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves every row from one noteId to another in a single statement.
        final String _query = "UPDATE upload_task SET noteId = ? WHERE noteId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(UploadTask uploadTask) {
    __db.beginTransaction();
    try {
      // OR REPLACE means a conflicting existing row is overwritten rather than rejected, so this
      // insert does not fail on a duplicate key.
      __insertionAdapterOfUploadTask.insert(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<UploadTask> uploadTasks) {
    __db.beginTransaction();
    try {
      // All tasks in the list share one transaction: if any insert throws, none of them are kept.
      __insertionAdapterOfUploadTask.insert(uploadTasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UploadTask uploadTask) {
    __db.beginTransaction();
    try {
      // A task whose `_id` value matches no row deletes nothing and raises nothing.
      __deletionAdapterOfUploadTask.handle(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UploadTask uploadTask) {
    __db.beginTransaction();
    try {
      __updateAdapterOfUploadTask.handle(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(String noteId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      // A null noteId binds NULL, which matches no row, so nothing is deleted.
      if (noteId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, noteId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateNoteId(String fromNoteId, String toNoteId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteId.acquire();
    __db.beginTransaction();
    try {
      // The SQL names the new id first, so toNoteId binds slot 1 and fromNoteId slot 2, the reverse
      // of the parameter order. A null fromNoteId matches no row.
      if (toNoteId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, toNoteId);
      }
      if (fromNoteId == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, fromNoteId);
      }
      // The number of changed rows from executeUpdateDelete is not passed back, so callers cannot
      // tell whether any task carried fromNoteId.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteId.release(_stmt);
    }
  }

  @Override
  public List<UploadTask> getTasksById(String noteId) {
    // A null noteId binds NULL and yields an empty list.
    final String _sql = "SELECT * FROM upload_task WHERE noteId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (noteId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, noteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each index is named after the UploadTask property its column fills. `_id` feeds
      // setUploadedBytes, fileId feeds setFileName, userId feeds setSessionId, fileName feeds
      // setRemotePath, filePath feeds setRemoteUrl, time feeds setTotalBytes and classId feeds
      // setErrorMessage.
      final int _cursorIndexOfUploadedBytes = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfRemotePath = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfRemoteUrl = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("classId");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("index");
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadTask _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        final Integer _tmpFileType;
        // A NULL fileType stays a null Integer before revertFileType, instead of becoming the
        // number getInt would return.
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final FileType _tmpFileType_1;
        _tmpFileType_1 = __aiWriteTypeConverters.revertFileType(_tmpFileType);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        // noteId, fileType and index go through the constructor; the remaining seven columns are
        // copied in through setters after construction.
        _item = new UploadTask(_tmpNoteId,_tmpFileType_1,_tmpIndex);
        final long _tmpUploadedBytes;
        _tmpUploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
        _item.setUploadedBytes(_tmpUploadedBytes);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpRemotePath;
        _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpRemoteUrl;
        _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
        _item.setRemoteUrl(_tmpRemoteUrl);
        final long _tmpTotalBytes;
        _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
        _item.setTotalBytes(_tmpTotalBytes);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.setErrorMessage(_tmpErrorMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadTask> getCacheFilesByType(String noteId, int type) {
    // type is bound as a raw int and compared with the stored fileType, so callers must pass the
    // integer that convertFileType produces for the wanted FileType; a null noteId matches no row.
    final String _sql = "SELECT * FROM upload_task WHERE noteId = ? AND fileType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUploadedBytes = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfRemotePath = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfRemoteUrl = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfTotalBytes = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("classId");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("index");
      // Rows are mapped exactly as in getTasksById, and no match gives an empty list.
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadTask _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        final Integer _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final FileType _tmpFileType_1;
        _tmpFileType_1 = __aiWriteTypeConverters.revertFileType(_tmpFileType);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item = new UploadTask(_tmpNoteId,_tmpFileType_1,_tmpIndex);
        final long _tmpUploadedBytes;
        _tmpUploadedBytes = _cursor.getLong(_cursorIndexOfUploadedBytes);
        _item.setUploadedBytes(_tmpUploadedBytes);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpRemotePath;
        _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        _item.setRemotePath(_tmpRemotePath);
        final String _tmpRemoteUrl;
        _tmpRemoteUrl = _cursor.getString(_cursorIndexOfRemoteUrl);
        _item.setRemoteUrl(_tmpRemoteUrl);
        final long _tmpTotalBytes;
        _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
        _item.setTotalBytes(_tmpTotalBytes);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.setErrorMessage(_tmpErrorMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Maps WeikeLocalEntity objects to and from rows of the SQLite table localweikes through Room,
 * turning each of the sixteen entity fields into a column and back. Writes go through adapters and
 * shared statements that are built once in the constructor and bound fresh for every call, and
 * each write runs inside its own database transaction. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor, rebuild each entity from its classId plus setters, and close
 * the cursor and release the query in finally blocks. The dotFiles and recordFiles fields are
 * stored as strings through AiWriteTypeConverters on the way in and rebuilt by its revert methods
 * on the way out.
 */
package com.zenvavia.aiwriter.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zenvavia.aiwriter.room.AiWriteTypeConverters;
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity;

import java.util.ArrayList;
import java.util.List;

public class WeikeLocalDao_Impl implements WeikeLocalDao {
  /**
   * Database that every write transaction and every read query in this class runs against, and the
   * one the paging data sources watch for invalidation.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement used by both insert overloads.
   */
  private final EntityInsertionAdapter<WeikeLocalEntity> __insertionAdapterOfWeikeLocalEntity;

  /**
   * Single converter instance shared by the insert and update binders and by every read path, so
   * the string form written for dotFiles and recordFiles is the one read back.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  /**
   * Deletes one row matched by the entity's classId.
   */
  private final EntityDeletionOrUpdateAdapter<WeikeLocalEntity> __deletionAdapterOfWeikeLocalEntity;

  /**
   * Rewrites every column of the row whose classId equals the entity's classId.
   */
  private final EntityDeletionOrUpdateAdapter<WeikeLocalEntity> __updateAdapterOfWeikeLocalEntity;

  /**
   * Reusable statement for deleting by a classId string, taken with acquire and handed back with
   * release in delete(String).
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable statement for deleting every row with a given status, taken and handed back by
   * deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the statement holders; the anonymous subclasses supply the SQL text and the
   * field-to-placeholder binding each one uses.
   */
  public WeikeLocalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeikeLocalEntity = new EntityInsertionAdapter<WeikeLocalEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used in bind below: className is
        // 1, modifyTime is 2, and so on to classId at 16. Reordering one without the other would
        // write values into the wrong columns. OR REPLACE means a row that breaks a primary-key or
        // unique constraint of an existing row deletes that row and takes its place instead of
        // failing.
        return "INSERT OR REPLACE INTO `localweikes`(`className`,`modifyTime`,`subjectId`,`gradeId`,`uId`,`videoTime`,`dotFiles`,`recordFiles`,`status`,`videoUrl`,`videoImg`,`gradeName`,`subjectName`,`videoName`,`videoLocalPath`,`classId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeLocalEntity value) {
        // Each nullable String field is checked first so that a null field is stored as SQL NULL
        // through bindNull rather than passed to bindString.
        if (value.getClassName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassName());
        }
        // modifyTime is read as a primitive long and bound with no null check, so it is always
        // stored as a number; the read paths order by this column.
        stmt.bindLong(2, value.getModifyTime());
        if (value.getSubjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubjectId());
        }
        if (value.getGradeId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGradeId());
        }
        // uId is a nullable Integer; a null becomes SQL NULL and any other value is widened to
        // long for bindLong.
        if (value.getUId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUId());
        }
        if (value.getVideoTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoTime());
        }
        final String _tmp;
        // The dotFiles value is first turned into a String by convertFileBean; if the converter
        // returns null the column is stored as NULL.
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        // recordFiles is converted by convertFileList the same way; the read paths undo this with
        // revertFileList, so both methods must stay symmetric.
        _tmp_1 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoUrl());
        }
        if (value.getVideoImg() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoImg());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGradeName());
        }
        if (value.getSubjectName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSubjectName());
        }
        if (value.getVideoName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVideoName());
        }
        if (value.getVideoLocalPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVideoLocalPath());
        }
        if (value.getClassId() == null) {
          stmt.bindNull(16);
        } else {
          // classId is bound last, at position 16, matching its place at the end of the column
          // list.
          stmt.bindString(16, value.getClassId());
        }
      }
    };
    this.__deletionAdapterOfWeikeLocalEntity = new EntityDeletionOrUpdateAdapter<WeikeLocalEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is found only by classId, so the other fields of the entity passed to delete
        // play no part.
        return "DELETE FROM `localweikes` WHERE `classId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeLocalEntity value) {
        // A null classId binds NULL, and since NULL never equals anything in SQL, no row is
        // deleted.
        if (value.getClassId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassId());
        }
      }
    };
    this.__updateAdapterOfWeikeLocalEntity = new EntityDeletionOrUpdateAdapter<WeikeLocalEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 16 set the columns in the same order as the insert, and placeholder 17
        // is the WHERE key. OR ABORT means a constraint violation stops this statement and raises
        // an error rather than replacing rows. If no row has the given classId, zero rows change
        // and no error is raised.
        return "UPDATE OR ABORT `localweikes` SET `className` = ?,`modifyTime` = ?,`subjectId` = ?,`gradeId` = ?,`uId` = ?,`videoTime` = ?,`dotFiles` = ?,`recordFiles` = ?,`status` = ?,`videoUrl` = ?,`videoImg` = ?,`gradeName` = ?,`subjectName` = ?,`videoName` = ?,`videoLocalPath` = ?,`classId` = ? WHERE `classId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeLocalEntity value) {
        // Positions 1 to 16 are bound exactly as in the insertion adapter, so any change to one
        // binder must be mirrored in the other.
        if (value.getClassName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassName());
        }
        stmt.bindLong(2, value.getModifyTime());
        if (value.getSubjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubjectId());
        }
        if (value.getGradeId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGradeId());
        }
        if (value.getUId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUId());
        }
        if (value.getVideoTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVideoTime());
        }
        final String _tmp;
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVideoUrl());
        }
        if (value.getVideoImg() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoImg());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGradeName());
        }
        if (value.getSubjectName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSubjectName());
        }
        if (value.getVideoName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVideoName());
        }
        if (value.getVideoLocalPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVideoLocalPath());
        }
        // classId is written back into its own column here; since position 17 below reads the same
        // getter, the SET and WHERE values are always equal.
        if (value.getClassId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getClassId());
        }
        // Position 17 fills the WHERE clause. Example: an entity with classId "A" runs SET ...,
        // classId = 'A' WHERE classId = 'A', so update can never move a row to a new classId;
        // changing the key needs a delete followed by an insert.
        if (value.getClassId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getClassId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same row match as the deletion adapter, but keyed by a bare id string instead of an
        // entity.
        final String _query = "DELETE FROM localweikes WHERE classId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only the rows whose status equals the bound value, not the whole table; a null
        // status binds NULL and deletes nothing.
        final String _query = "DELETE FROM localweikes WHERE status = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<WeikeLocalEntity> weikes) {
    // The whole list is written in one transaction: if any row throws before
    // setTransactionSuccessful, endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      // Binds and runs the insert once for each element of the list in order; a later element with
      // the same conflicting key replaces the row written by an earlier one.
      __insertionAdapterOfWeikeLocalEntity.insert(weikes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(WeikeLocalEntity weike) {
    // A single insert is also wrapped in a transaction so it follows the same begin,
    // mark-successful, end sequence as the other writes.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeikeLocalEntity.insert(weike);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(WeikeLocalEntity weike) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded here; callers cannot tell
      // whether a row existed.
      __deletionAdapterOfWeikeLocalEntity.handle(weike);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(WeikeLocalEntity weike) {
    __db.beginTransaction();
    try {
      // As with delete, the changed-row count from handle is dropped, so updating a missing
      // classId passes silently.
      __updateAdapterOfWeikeLocalEntity.handle(weike);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String id) {
    // The shared statement is acquired before the transaction starts and must be released in every
    // path, which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, which matches no row, so nothing is deleted.
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      // executeUpdateDelete returns the deleted-row count, which this method does not use.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is only handed back once it is no
      // longer running; release is reached even when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll(String status) {
    // Uses the statement whose SQL filters on status, so this call deletes a subset of rows chosen
    // by status.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Example: deleteAll("x") removes only rows whose status is exactly "x"; rows with any other
      // status or with NULL status stay.
      if (status == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, status);
      }
      // The count of removed rows is dropped, as in delete(String).
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public android.arch.paging.DataSource.Factory<Integer, WeikeLocalEntity> getWeikesAsDataSource() {
    // Newest rows, by largest modifyTime, come first, and the paged loads keep that order.
    final String _sql = "SELECT * FROM localweikes ORDER BY modifyTime desc";
    // The query is acquired once here and shared by every data source this factory creates,
    // because it has no arguments to rebind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new android.arch.paging.DataSource.Factory<Integer, WeikeLocalEntity>() {
      @Override
      public android.arch.persistence.room.paging.LimitOffsetDataSource<WeikeLocalEntity> create() {
        // The table-name array lists localweikes so that writes to that table invalidate the data
        // source; the paging library then calls create again for a fresh one.
        // LimitOffsetDataSource pages through the query with LIMIT and OFFSET and passes each
        // page's cursor to convertRows.
        return new android.arch.persistence.room.paging.LimitOffsetDataSource<WeikeLocalEntity>(__db, _statement, false, new String[]{"localweikes"}) {
          @Override
          protected List<WeikeLocalEntity> convertRows(Cursor cursor) {
            // Column positions are looked up by name once per page, before the row loop;
            // getColumnIndexOrThrow throws if the result set lacks one of these columns.
            final int _cursorIndexOfClassName = cursor.getColumnIndexOrThrow("className");
            final int _cursorIndexOfModifyTime = cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfSubjectId = cursor.getColumnIndexOrThrow("subjectId");
            final int _cursorIndexOfGradeId = cursor.getColumnIndexOrThrow("gradeId");
            final int _cursorIndexOfUId = cursor.getColumnIndexOrThrow("uId");
            final int _cursorIndexOfVideoTime = cursor.getColumnIndexOrThrow("videoTime");
            final int _cursorIndexOfDotFiles = cursor.getColumnIndexOrThrow("dotFiles");
            final int _cursorIndexOfRecordFiles = cursor.getColumnIndexOrThrow("recordFiles");
            final int _cursorIndexOfStatus = cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfVideoUrl = cursor.getColumnIndexOrThrow("videoUrl");
            final int _cursorIndexOfVideoImg = cursor.getColumnIndexOrThrow("videoImg");
            final int _cursorIndexOfGradeName = cursor.getColumnIndexOrThrow("gradeName");
            final int _cursorIndexOfSubjectName = cursor.getColumnIndexOrThrow("subjectName");
            final int _cursorIndexOfVideoName = cursor.getColumnIndexOrThrow("videoName");
            final int _cursorIndexOfVideoLocalPath = cursor.getColumnIndexOrThrow("videoLocalPath");
            final int _cursorIndexOfClassId = cursor.getColumnIndexOrThrow("classId");
            // The list is presized to the number of rows in this page's cursor, so rows are added
            // without growing it.
            final List<WeikeLocalEntity> _result = new ArrayList<WeikeLocalEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final String _tmpClassId;
              _tmpClassId = cursor.getString(_cursorIndexOfClassId);
              // classId is read first because the entity is constructed from it; every other
              // column is then applied through a setter.
              final WeikeLocalEntity _item = new WeikeLocalEntity(_tmpClassId);
              final String _tmpClassName;
              _tmpClassName = cursor.getString(_cursorIndexOfClassName);
              _item.setClassName(_tmpClassName);
              final long _tmpModifyTime;
              _tmpModifyTime = cursor.getLong(_cursorIndexOfModifyTime);
              _item.setModifyTime(_tmpModifyTime);
              final String _tmpSubjectId;
              _tmpSubjectId = cursor.getString(_cursorIndexOfSubjectId);
              _item.setSubjectId(_tmpSubjectId);
              final String _tmpGradeId;
              _tmpGradeId = cursor.getString(_cursorIndexOfGradeId);
              _item.setGradeId(_tmpGradeId);
              final Integer _tmpUId;
              // isNull is checked first so a NULL uId becomes a null Integer instead of whatever
              // number getInt would report for it.
              if (cursor.isNull(_cursorIndexOfUId)) {
                _tmpUId = null;
              } else {
                _tmpUId = cursor.getInt(_cursorIndexOfUId);
              }
              _item.setUId(_tmpUId);
              final String _tmpVideoTime;
              _tmpVideoTime = cursor.getString(_cursorIndexOfVideoTime);
              _item.setVideoTime(_tmpVideoTime);
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfDotFiles);
              // The stored string is turned back into the dotFiles value by revertFileBean, the
              // inverse of convertFileBean used when writing.
              _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfRecordFiles);
              // recordFiles is rebuilt by revertFileList, the inverse of convertFileList on the
              // write side.
              _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_1));
              final String _tmpStatus;
              _tmpStatus = cursor.getString(_cursorIndexOfStatus);
              _item.setStatus(_tmpStatus);
              final String _tmpVideoUrl;
              _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
              _item.setVideoUrl(_tmpVideoUrl);
              final String _tmpVideoImg;
              _tmpVideoImg = cursor.getString(_cursorIndexOfVideoImg);
              _item.setVideoImg(_tmpVideoImg);
              final String _tmpGradeName;
              _tmpGradeName = cursor.getString(_cursorIndexOfGradeName);
              _item.setGradeName(_tmpGradeName);
              final String _tmpSubjectName;
              _tmpSubjectName = cursor.getString(_cursorIndexOfSubjectName);
              _item.setSubjectName(_tmpSubjectName);
              final String _tmpVideoName;
              _tmpVideoName = cursor.getString(_cursorIndexOfVideoName);
              _item.setVideoName(_tmpVideoName);
              final String _tmpVideoLocalPath;
              _tmpVideoLocalPath = cursor.getString(_cursorIndexOfVideoLocalPath);
              _item.setVideoLocalPath(_tmpVideoLocalPath);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public List<WeikeLocalEntity> getAllWeikes() {
    // Reads the whole table at once, largest modifyTime first; an empty table gives an empty list,
    // never null.
    final String _sql = "SELECT * FROM localweikes  ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs at once on the calling thread and returns an open cursor that the finally
    // block always closes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subjectId");
      final int _cursorIndexOfGradeId = _cursor.getColumnIndexOrThrow("gradeId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfVideoTime = _cursor.getColumnIndexOrThrow("videoTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfVideoImg = _cursor.getColumnIndexOrThrow("videoImg");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subjectName");
      final int _cursorIndexOfVideoName = _cursor.getColumnIndexOrThrow("videoName");
      final int _cursorIndexOfVideoLocalPath = _cursor.getColumnIndexOrThrow("videoLocalPath");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // Capacity equals the full row count, since the whole result is read in one pass.
      final List<WeikeLocalEntity> _result = new ArrayList<WeikeLocalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        // The same row-to-entity mapping as convertRows above; a column added to the table must be
        // added to every one of these read loops.
        final WeikeLocalEntity _item = new WeikeLocalEntity(_tmpClassId);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.setClassName(_tmpClassName);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpSubjectId;
        _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
        _item.setSubjectId(_tmpSubjectId);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _item.setGradeId(_tmpGradeId);
        final Integer _tmpUId;
        // Keeps a NULL uId as null rather than reading it as a number.
        if (_cursor.isNull(_cursorIndexOfUId)) {
          _tmpUId = null;
        } else {
          _tmpUId = _cursor.getInt(_cursorIndexOfUId);
        }
        _item.setUId(_tmpUId);
        final String _tmpVideoTime;
        _tmpVideoTime = _cursor.getString(_cursorIndexOfVideoTime);
        _item.setVideoTime(_tmpVideoTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        // dotFiles and recordFiles go back through the same revert methods the paged reader uses.
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_1));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoImg;
        _tmpVideoImg = _cursor.getString(_cursorIndexOfVideoImg);
        _item.setVideoImg(_tmpVideoImg);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _item.setGradeName(_tmpGradeName);
        final String _tmpSubjectName;
        _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpVideoName;
        _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
        _item.setVideoName(_tmpVideoName);
        final String _tmpVideoLocalPath;
        _tmpVideoLocalPath = _cursor.getString(_cursorIndexOfVideoLocalPath);
        _item.setVideoLocalPath(_tmpVideoLocalPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the RoomSQLiteQuery pool; both
      // happen even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WeikeLocalEntity> getWeikes(String status) {
    // Only rows whose status equals the argument are returned, newest modifyTime first.
    final String _sql = "SELECT * FROM localweikes WHERE status = ? ORDER BY modifyTime desc";
    // The second argument reserves one bind slot for the status placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status binds NULL, which no row's status equals, so the result is an empty list
    // rather than the rows with NULL status.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subjectId");
      final int _cursorIndexOfGradeId = _cursor.getColumnIndexOrThrow("gradeId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfVideoTime = _cursor.getColumnIndexOrThrow("videoTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfVideoImg = _cursor.getColumnIndexOrThrow("videoImg");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subjectName");
      final int _cursorIndexOfVideoName = _cursor.getColumnIndexOrThrow("videoName");
      final int _cursorIndexOfVideoLocalPath = _cursor.getColumnIndexOrThrow("videoLocalPath");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // An empty result gives an empty list, not null.
      final List<WeikeLocalEntity> _result = new ArrayList<WeikeLocalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        final WeikeLocalEntity _item = new WeikeLocalEntity(_tmpClassId);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.setClassName(_tmpClassName);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpSubjectId;
        _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
        _item.setSubjectId(_tmpSubjectId);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _item.setGradeId(_tmpGradeId);
        final Integer _tmpUId;
        if (_cursor.isNull(_cursorIndexOfUId)) {
          _tmpUId = null;
        } else {
          _tmpUId = _cursor.getInt(_cursorIndexOfUId);
        }
        _item.setUId(_tmpUId);
        final String _tmpVideoTime;
        _tmpVideoTime = _cursor.getString(_cursorIndexOfVideoTime);
        _item.setVideoTime(_tmpVideoTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_1));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoImg;
        _tmpVideoImg = _cursor.getString(_cursorIndexOfVideoImg);
        _item.setVideoImg(_tmpVideoImg);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _item.setGradeName(_tmpGradeName);
        final String _tmpSubjectName;
        _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpVideoName;
        _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
        _item.setVideoName(_tmpVideoName);
        final String _tmpVideoLocalPath;
        _tmpVideoLocalPath = _cursor.getString(_cursorIndexOfVideoLocalPath);
        _item.setVideoLocalPath(_tmpVideoLocalPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Release follows close so the pooled query is reused only after the cursor is done with it.
      _statement.release();
    }
  }

  @Override
  public List<WeikeLocalEntity> getLastWeike() {
    // LIMIT 1 keeps only the row with the largest modifyTime; when several rows share that value,
    // SQL leaves which one comes back unspecified.
    final String _sql = "SELECT * FROM localweikes ORDER BY modifyTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subjectId");
      final int _cursorIndexOfGradeId = _cursor.getColumnIndexOrThrow("gradeId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfVideoTime = _cursor.getColumnIndexOrThrow("videoTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfVideoImg = _cursor.getColumnIndexOrThrow("videoImg");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subjectName");
      final int _cursorIndexOfVideoName = _cursor.getColumnIndexOrThrow("videoName");
      final int _cursorIndexOfVideoLocalPath = _cursor.getColumnIndexOrThrow("videoLocalPath");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // The result is a list holding one entity, or an empty list when the table has no rows.
      final List<WeikeLocalEntity> _result = new ArrayList<WeikeLocalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        final WeikeLocalEntity _item = new WeikeLocalEntity(_tmpClassId);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.setClassName(_tmpClassName);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpSubjectId;
        _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
        _item.setSubjectId(_tmpSubjectId);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _item.setGradeId(_tmpGradeId);
        final Integer _tmpUId;
        if (_cursor.isNull(_cursorIndexOfUId)) {
          _tmpUId = null;
        } else {
          _tmpUId = _cursor.getInt(_cursorIndexOfUId);
        }
        _item.setUId(_tmpUId);
        final String _tmpVideoTime;
        _tmpVideoTime = _cursor.getString(_cursorIndexOfVideoTime);
        _item.setVideoTime(_tmpVideoTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_1));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoImg;
        _tmpVideoImg = _cursor.getString(_cursorIndexOfVideoImg);
        _item.setVideoImg(_tmpVideoImg);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _item.setGradeName(_tmpGradeName);
        final String _tmpSubjectName;
        _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpVideoName;
        _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
        _item.setVideoName(_tmpVideoName);
        final String _tmpVideoLocalPath;
        _tmpVideoLocalPath = _cursor.getString(_cursorIndexOfVideoLocalPath);
        _item.setVideoLocalPath(_tmpVideoLocalPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WeikeLocalEntity getWeike(String id) {
    // Matches by classId and maps at most one row, the first the cursor returns.
    final String _sql = "SELECT * FROM localweikes WHERE classId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches nothing, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subjectId");
      final int _cursorIndexOfGradeId = _cursor.getColumnIndexOrThrow("gradeId");
      final int _cursorIndexOfUId = _cursor.getColumnIndexOrThrow("uId");
      final int _cursorIndexOfVideoTime = _cursor.getColumnIndexOrThrow("videoTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfVideoImg = _cursor.getColumnIndexOrThrow("videoImg");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subjectName");
      final int _cursorIndexOfVideoName = _cursor.getColumnIndexOrThrow("videoName");
      final int _cursorIndexOfVideoLocalPath = _cursor.getColumnIndexOrThrow("videoLocalPath");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      final WeikeLocalEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch; any
      // rows after the first are never read.
      if(_cursor.moveToFirst()) {
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        // The entity is built from classId and then filled through setters, as in the list
        // readers.
        _result = new WeikeLocalEntity(_tmpClassId);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _result.setClassName(_tmpClassName);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmpSubjectId;
        _tmpSubjectId = _cursor.getString(_cursorIndexOfSubjectId);
        _result.setSubjectId(_tmpSubjectId);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _result.setGradeId(_tmpGradeId);
        final Integer _tmpUId;
        // NULL uId is mapped to a null Integer here as well.
        if (_cursor.isNull(_cursorIndexOfUId)) {
          _tmpUId = null;
        } else {
          _tmpUId = _cursor.getInt(_cursorIndexOfUId);
        }
        _result.setUId(_tmpUId);
        final String _tmpVideoTime;
        _tmpVideoTime = _cursor.getString(_cursorIndexOfVideoTime);
        _result.setVideoTime(_tmpVideoTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        // dotFiles and recordFiles are restored through the same revert converters as in the list
        // readers.
        _result.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRecordFiles);
        _result.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_1));
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _result.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoImg;
        _tmpVideoImg = _cursor.getString(_cursorIndexOfVideoImg);
        _result.setVideoImg(_tmpVideoImg);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _result.setGradeName(_tmpGradeName);
        final String _tmpSubjectName;
        _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        _result.setSubjectName(_tmpSubjectName);
        final String _tmpVideoName;
        _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
        _result.setVideoName(_tmpVideoName);
        final String _tmpVideoLocalPath;
        _tmpVideoLocalPath = _cursor.getString(_cursorIndexOfVideoLocalPath);
        _result.setVideoLocalPath(_tmpVideoLocalPath);
      } else {
        // No row with that classId: callers receive null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen whether a row was found or mapping
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}

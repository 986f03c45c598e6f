/*
 * Maps WeikeEntity objects to and from rows of the SQLite table weikes through Room, implementing
 * WeikeDao. Writes go through an insertion adapter, an update adapter, a deletion adapter and two
 * reusable delete statements, each run inside a database transaction that is committed only when
 * the statement finishes without throwing. Reads run a query, look up every column position by
 * name, and copy each cursor row into a new entity, turning the two file columns back into objects
 * with the same type converter the writes use. Delete, update and single lookup match rows by
 * classId, and each list query sorts by modifyTime with the newest row first.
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
import com.zenvavia.aiwriter.room.bean.WeikeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to one RoomDatabase and keeps its adapters and shared statements for its
 * whole life. The column names in the write SQL and in the read lookups must stay in step with the
 * weikes table, or statements fail and getColumnIndexOrThrow throws on read.
 */
public class WeikeDao_Impl implements WeikeDao {
  /**
   * The database that every adapter, shared statement, transaction and query in this class runs
   * against.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves both directions, so text written by convertFileBean and
   * convertFileList is read back by revertFileBean and revertFileList of the same class.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  /**
   * Writes whole rows with INSERT OR REPLACE; it is built once here and reused by both insert
   * overloads.
   */
  private final EntityInsertionAdapter<WeikeEntity> __insertionAdapterOfWeikeEntity;

  /**
   * Removes the row whose classId equals the entity's classId; no other field of the entity is
   * read.
   */
  private final EntityDeletionOrUpdateAdapter<WeikeEntity> __deletionAdapterOfWeikeEntity;

  /**
   * Rewrites every column of the row whose classId equals the entity's classId.
   */
  private final EntityDeletionOrUpdateAdapter<WeikeEntity> __updateAdapterOfWeikeEntity;

  /**
   * Holder for the compiled statement used by delete(String); each call acquires it, binds the id
   * afresh and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Holder for the statement used by deleteAll(String), which removes only the rows whose status
   * equals the bound value, not the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Creates the adapters and statement holders but runs no query itself; SQL runs only when a DAO
   * method is called.
   */
  public WeikeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room asks createQuery for the SQL when it compiles the statement and then calls bind once
    // for each entity written.
    this.__insertionAdapterOfWeikeEntity = new EntityInsertionAdapter<WeikeEntity>(__db) {
      @Override
      public String createQuery() {
        // The 17 columns are listed in the same order as the bind indices below: className is 1,
        // modifyTime is 2, and so on until classId at 17. OR REPLACE means a row that clashes with
        // an existing one on a primary key or unique constraint replaces that row instead of
        // making the insert fail.
        return "INSERT OR REPLACE INTO `weikes`(`className`,`modifyTime`,`subjectId`,`gradeId`,`uId`,`videoTime`,`dotFiles`,`recordFiles`,`status`,`videoUrl`,`videoImg`,`gradeName`,`subjectName`,`videoName`,`mp3fileUrl`,`share`,`classId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeEntity value) {
        // Each nullable text field follows this pattern: a null value is stored as SQL NULL,
        // otherwise its text goes to the fixed position.
        if (value.getClassName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassName());
        }
        // modifyTime is the only value bound with no null check; every read method also reads it
        // as a plain long.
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
        // uId is stored as an integer rather than text; a null uId becomes SQL NULL, which the
        // read methods turn back into null and not into 0.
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
        // dotFiles is stored as the text convertFileBean returns; when the converter returns null
        // the column is stored as NULL.
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        // recordFiles goes through convertFileList the same way; changing the text format of
        // either converter changes what the revert methods must parse in rows already stored.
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
        if (value.getMp3fileUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMp3fileUrl());
        }
        if (value.getShare() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getShare());
        }
        // classId is bound last, at 17, matching its place at the end of the column list.
        if (value.getClassId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getClassId());
        }
      }
    };
    this.__deletionAdapterOfWeikeEntity = new EntityDeletionOrUpdateAdapter<WeikeEntity>(__db) {
      @Override
      public String createQuery() {
        // A null classId binds NULL, and because classId = NULL is never true in SQL, deleting
        // such an entity removes nothing and raises no error.
        return "DELETE FROM `weikes` WHERE `classId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeEntity value) {
        if (value.getClassId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassId());
        }
      }
    };
    this.__updateAdapterOfWeikeEntity = new EntityDeletionOrUpdateAdapter<WeikeEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 17 set every column and parameter 18 picks the row. With OR ABORT, a
        // constraint violation aborts this statement with an error, which then escapes update()
        // before the transaction is marked successful.
        return "UPDATE OR ABORT `weikes` SET `className` = ?,`modifyTime` = ?,`subjectId` = ?,`gradeId` = ?,`uId` = ?,`videoTime` = ?,`dotFiles` = ?,`recordFiles` = ?,`status` = ?,`videoUrl` = ?,`videoImg` = ?,`gradeName` = ?,`subjectName` = ?,`videoName` = ?,`mp3fileUrl` = ?,`share` = ?,`classId` = ? WHERE `classId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeikeEntity value) {
        // The first 17 bindings repeat the insertion adapter's order exactly, so a new column has
        // to be added to both adapters at the same index.
        if (value.getClassName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClassName());
        }
        // Same as on insert: modifyTime is written with no null check, so an update always
        // overwrites it.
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
        // A null uId on the entity clears the stored value to NULL; update never keeps an old
        // column value in place of a null field.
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
        // Passes through the same converter as insert, so an updated row's dotFiles text matches
        // what a fresh insert would store.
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
        if (value.getMp3fileUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMp3fileUrl());
        }
        if (value.getShare() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getShare());
        }
        // Position 17 writes classId back into the SET list.
        if (value.getClassId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getClassId());
        }
        // Parameter 18 is the WHERE key and comes from the same getter as 17. For an entity with
        // classId "c1" the statement becomes SET ..., classId = 'c1' WHERE classId = 'c1', so
        // update never changes a row's key; an entity whose classId has no row updates nothing.
        if (value.getClassId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getClassId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same SQL as the deletion adapter, but keyed by a plain id string so callers need not
        // build an entity.
        final String _query = "DELETE FROM weikes WHERE classId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on status: one call deletes every row with that status and leaves rows with any
        // other status.
        final String _query = "DELETE FROM weikes WHERE status = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any row's
   * insert throws, none stay written. A later entry that clashes with an earlier entry or a stored
   * row replaces it.
   */
  @Override
  public void insert(List<WeikeEntity> weikes) {
    __db.beginTransaction();
    try {
      // The adapter binds and runs its shared statement once per entity in the list; an empty list
      // writes nothing and still commits.
      __insertionAdapterOfWeikeEntity.insert(weikes);
      // Marked successful only after every row is written; the finally block's endTransaction then
      // commits, or rolls back when this line was never reached.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on both paths, so a failed insert never leaves the transaction open on
      // this thread.
      __db.endTransaction();
    }
  }

  /**
   * Writes one entity with the same OR REPLACE rule, replacing a stored row it clashes with.
   */
  @Override
  public void insert(WeikeEntity weike) {
    __db.beginTransaction();
    try {
      // Runs inside its own transaction, so a failure leaves the table as it was before the call.
      __insertionAdapterOfWeikeEntity.insert(weike);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the entity's classId only; an entity whose classId has no row changes nothing.
   */
  @Override
  public void delete(WeikeEntity value) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the DELETE once.
      __deletionAdapterOfWeikeEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the matching row with the entity's fields, so fields left null on
   * the entity become NULL in the row.
   */
  @Override
  public void update(WeikeEntity weike) {
    __db.beginTransaction();
    try {
      // handle binds all 18 parameters and runs the UPDATE once; a constraint error thrown here
      // skips setTransactionSuccessful, so the change rolls back.
      __updateAdapterOfWeikeEntity.handle(weike);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the given classId. The shared statement is acquired before the
   * transaction and released in the finally block after endTransaction, so it goes back for reuse
   * even when the delete throws.
   */
  @Override
  public void delete(String weikeId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, which matches no row, so delete(null) removes nothing.
      if (weikeId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, weikeId);
      }
      // executeUpdateDelete reports how many rows were removed, but the count is not returned, so
      // callers cannot tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release must come after the statement has finished; a later call can then acquire the same
      // compiled statement and rebind it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Deletes by status. With stored statuses "a", "a" and "b", deleteAll("a") removes two rows and
   * leaves one. deleteAll(null) removes none, not even rows whose status is NULL, because status =
   * NULL never matches.
   */
  @Override
  public void deleteAll(String status) {
    // Acquired before the transaction and released in finally, following the same order as
    // delete(String).
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      if (status == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, status);
      }
      // The number of removed rows is not returned; deleting a status that no row has is a quiet
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns a paging factory over all rows, newest modifyTime first. Each create() call makes a
   * new LimitOffsetDataSource that loads pages by running this query with a limit and an offset
   * added.
   */
  @Override
  public android.arch.paging.DataSource.Factory<Integer, WeikeEntity> getWeikesAsDataSource() {
    final String _sql = "SELECT * FROM weikes ORDER BY modifyTime desc";
    // The query is built once with no arguments, and every data source this factory creates shares
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new android.arch.paging.DataSource.Factory<Integer, WeikeEntity>() {
      @Override
      public android.arch.persistence.room.paging.LimitOffsetDataSource<WeikeEntity> create() {
        // The "weikes" table name lets Room invalidate the data source when that table changes, so
        // the paging layer makes a fresh one through create() and reloads.
        return new android.arch.persistence.room.paging.LimitOffsetDataSource<WeikeEntity>(WeikeDao_Impl.this.__db, _statement, false, new String[]{"weikes"}) {
          @Override
          protected List<WeikeEntity> convertRows(Cursor cursor) {
            // Positions are looked up by name for each page, so the order of columns in SELECT *
            // does not matter; a missing column throws IllegalArgumentException.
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
            final int _cursorIndexOfMp3fileUrl = cursor.getColumnIndexOrThrow("mp3fileUrl");
            final int _cursorIndexOfShare = cursor.getColumnIndexOrThrow("share");
            final int _cursorIndexOfClassId = cursor.getColumnIndexOrThrow("classId");
            // Sized to the rows in this page's cursor, not the whole table.
            final List<WeikeEntity> _result = new ArrayList<WeikeEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final WeikeEntity _item;
              final String _tmpClassId;
              _tmpClassId = cursor.getString(_cursorIndexOfClassId);
              // classId goes in through the constructor and every other column through a setter,
              // the same as in the other read methods.
              _item = new WeikeEntity(_tmpClassId);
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
              // uId is checked for NULL first because getInt cannot report a NULL and would give a
              // number instead; the check keeps a missing uId as null.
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
              // dotFiles text is turned back into its object form by revertFileBean, the
              // counterpart of convertFileBean on writes.
              _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfRecordFiles);
              // recordFiles text is parsed by revertFileList, the counterpart of convertFileList.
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
              final String _tmpMp3fileUrl;
              _tmpMp3fileUrl = cursor.getString(_cursorIndexOfMp3fileUrl);
              _item.setMp3fileUrl(_tmpMp3fileUrl);
              final String _tmpShare;
              _tmpShare = cursor.getString(_cursorIndexOfShare);
              _item.setShare(_tmpShare);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Reads every row into one list, newest first: with modifyTime values 100, 300 and 200 the list
   * comes back as 300, 200, 100. An empty table gives an empty list, not null.
   */
  @Override
  public List<WeikeEntity> getAllWeikes() {
    final String _sql = "SELECT * FROM weikes  ORDER BY modifyTime desc";
    // 0 is the number of bind arguments; this query takes none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Resolved once before the loop, so each row is read by position without a name lookup.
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
      final int _cursorIndexOfMp3fileUrl = _cursor.getColumnIndexOrThrow("mp3fileUrl");
      final int _cursorIndexOfShare = _cursor.getColumnIndexOrThrow("share");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // Sized to the cursor's row count, which holds every row of the table here.
      final List<WeikeEntity> _result = new ArrayList<WeikeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WeikeEntity _item;
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        _item = new WeikeEntity(_tmpClassId);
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
        // Same NULL check as in the paging reader, so a stored NULL uId stays null instead of
        // becoming a number.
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
        // Both file columns are converted back on every row, so a row whose text the converter
        // cannot parse affects the whole call.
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
        final String _tmpMp3fileUrl;
        _tmpMp3fileUrl = _cursor.getString(_cursorIndexOfMp3fileUrl);
        _item.setMp3fileUrl(_tmpMp3fileUrl);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _item.setShare(_tmpShare);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // a row fails to convert.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row mapping as getAllWeikes, filtered to one status and still sorted newest first; a null
   * status gives an empty list because status = NULL matches nothing.
   */
  @Override
  public List<WeikeEntity> getWeikes(String status) {
    final String _sql = "SELECT * FROM weikes WHERE status = ? ORDER BY modifyTime desc";
    // The pooled query is sized for one argument; SQLite bind positions start at 1, which
    // _argIndex follows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    // The query runs after the argument is bound, so the cursor already holds only rows with this
    // status.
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
      final int _cursorIndexOfMp3fileUrl = _cursor.getColumnIndexOrThrow("mp3fileUrl");
      final int _cursorIndexOfShare = _cursor.getColumnIndexOrThrow("share");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // An empty result leaves this list empty, so callers get an empty list rather than null.
      final List<WeikeEntity> _result = new ArrayList<WeikeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WeikeEntity _item;
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        _item = new WeikeEntity(_tmpClassId);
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
        final String _tmpMp3fileUrl;
        _tmpMp3fileUrl = _cursor.getString(_cursorIndexOfMp3fileUrl);
        _item.setMp3fileUrl(_tmpMp3fileUrl);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _item.setShare(_tmpShare);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a list holding at most one entity, the row with the largest modifyTime, or an empty
   * list when the table is empty. When rows tie on the largest modifyTime, which one is returned
   * depends on SQLite.
   */
  @Override
  public List<WeikeEntity> getLastWeike() {
    // limit 1 is applied after the sort, so the single row kept is the newest one.
    final String _sql = "SELECT * FROM weikes ORDER BY modifyTime desc limit 1";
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
      final int _cursorIndexOfMp3fileUrl = _cursor.getColumnIndexOrThrow("mp3fileUrl");
      final int _cursorIndexOfShare = _cursor.getColumnIndexOrThrow("share");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      // Sized from the cursor, which here holds zero or one rows.
      final List<WeikeEntity> _result = new ArrayList<WeikeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WeikeEntity _item;
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        _item = new WeikeEntity(_tmpClassId);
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
        final String _tmpMp3fileUrl;
        _tmpMp3fileUrl = _cursor.getString(_cursorIndexOfMp3fileUrl);
        _item.setMp3fileUrl(_tmpMp3fileUrl);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _item.setShare(_tmpShare);
        _result.add(_item);
      }
      // The caller has to check for an empty list before reading its first element.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by classId and returns it, or null when no row matches or weikeId is null.
   */
  @Override
  public WeikeEntity getWeike(String weikeId) {
    final String _sql = "SELECT * FROM weikes WHERE classId = ?";
    // One argument slot for the id bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (weikeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, weikeId);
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
      final int _cursorIndexOfMp3fileUrl = _cursor.getColumnIndexOrThrow("mp3fileUrl");
      final int _cursorIndexOfShare = _cursor.getColumnIndexOrThrow("share");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      final WeikeEntity _result;
      // Only the first row is read; if several rows matched, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpClassId;
        _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        // The entity is built from the stored classId, which equals weikeId for any row this query
        // returns.
        _result = new WeikeEntity(_tmpClassId);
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
        // Same NULL check for uId as in the list readers.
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
        final String _tmpMp3fileUrl;
        _tmpMp3fileUrl = _cursor.getString(_cursorIndexOfMp3fileUrl);
        _result.setMp3fileUrl(_tmpMp3fileUrl);
        final String _tmpShare;
        _tmpShare = _cursor.getString(_cursorIndexOfShare);
        _result.setShare(_tmpShare);
      } else {
        // An empty cursor produces null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed in finally on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }
}

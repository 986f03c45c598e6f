/*
 * Stores and reads UserEntity rows in a SQLite table through Room, mapping thirteen string columns
 * to the entity's getters and setters. The constructor builds one adapter per kind of write, plus
 * a shared whole-table DELETE statement, all tied to the same RoomDatabase. Each write method runs
 * inside a begin, mark-successful, end transaction, so an exception skips the commit and the write
 * is rolled back. Both read methods resolve column indices by name once, copy every cursor row
 * into a new UserEntity, and release the cursor and query in a finally block.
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

import com.zenvavia.aiwriter.room.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method goes through the single RoomDatabase passed in, so all writes share its connection
 * and transaction handling.
 */
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT; its placeholder order must stay in step with the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserEntity;

  /**
   * Deletes by uid alone, so only the key field of the passed entity matters.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserEntity;

  /**
   * Rewrites every column of the row whose uid matches the entity's uid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserEntity;

  /**
   * Reusable statement that empties the table; it must be acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, which ends the surrounding transaction in
        // insert() without a commit.
        return "INSERT OR ABORT INTO `UserEntity`(`uid`,`name`,`schoolId`,`nickName`,`portraitUrl`,`schoolName`,`gradeType`,`gradeName`,`subject_id`,`subject_name`,`accessToken`,`expireTime`,`refreshToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds each field to its 1-based placeholder, using bindNull for null values so that absent
      // fields are stored as SQL NULL rather than skipped.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSchoolId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSchoolId());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickName());
        }
        if (value.getPortraitUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPortraitUrl());
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSchoolName());
        }
        if (value.getGradeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGradeType());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGradeName());
        }
        if (value.getSubject_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSubject_id());
        }
        if (value.getSubject_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSubject_name());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAccessToken());
        }
        // expireTime is stored and read back as a string like every other column, so no number or
        // date conversion happens here.
        if (value.getExpireTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExpireTime());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRefreshToken());
        }
      }
    };
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // Deleting a uid that has no row affects zero rows and raises no error.
        return "DELETE FROM `UserEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    // Uses fourteen placeholders: thirteen for the SET list and a final one for the WHERE key.
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserEntity` SET `uid` = ?,`name` = ?,`schoolId` = ?,`nickName` = ?,`portraitUrl` = ?,`schoolName` = ?,`gradeType` = ?,`gradeName` = ?,`subject_id` = ?,`subject_name` = ?,`accessToken` = ?,`expireTime` = ?,`refreshToken` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSchoolId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSchoolId());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickName());
        }
        if (value.getPortraitUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPortraitUrl());
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSchoolName());
        }
        if (value.getGradeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGradeType());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGradeName());
        }
        if (value.getSubject_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSubject_id());
        }
        if (value.getSubject_name() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSubject_name());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAccessToken());
        }
        if (value.getExpireTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExpireTime());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRefreshToken());
        }
        // Placeholder 14 is the WHERE uid. It comes from the same getter as placeholder 1, so the
        // row is found and rewritten under its current uid and the key is never changed. Changing
        // uid in an entity and then calling update matches no row.
        if (value.getUid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUid());
        }
      }
    };
    // No arguments are bound, so the same compiled statement can be handed out again after
    // release.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserEntity";
        return _query;
      }
    };
  }

  /**
   * All entities in the varargs array are written in one transaction. If any insert aborts, none
   * of the batch is kept. An empty array commits an empty transaction.
   */
  @Override
  public void insert(UserEntity... userEntities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(userEntities);
      // Marking success only after the adapter returns means an exception from the adapter leaves
      // the transaction unmarked, and endTransaction then rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is always closed, whether it commits or
      // rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserEntity entity) {
    __db.beginTransaction();
    try {
      // The affected-row count returned by handle is discarded, so callers cannot tell whether a
      // row was actually removed.
      __deletionAdapterOfUserEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(UserEntity userEntity) {
    __db.beginTransaction();
    try {
      // A uid that matches no row updates nothing and does not insert one.
      __updateAdapterOfUserEntity.handle(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // The statement is acquired before the transaction starts, and it is given back only after the
    // transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the statement for reuse even when the DELETE throws.
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<UserEntity> getAll() {
    final String _sql = "SELECT * FROM UserEntity";
    // Takes a pooled query object sized for zero bound arguments. It must be returned with release
    // once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails with an exception if a column is missing from the result,
      // instead of returning -1 and reading the wrong data.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("schoolId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfPortraitUrl = _cursor.getColumnIndexOrThrow("portraitUrl");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfGradeType = _cursor.getColumnIndexOrThrow("gradeType");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subject_id");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subject_name");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
      // Presizes the list to the row count. An empty table gives an empty list, not null.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item;
        _item = new UserEntity();
        // getString yields null for a NULL column, so fields stored through bindNull come back as
        // null.
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setSchoolId(_cursor.getString(_cursorIndexOfSchoolId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setPortraitUrl(_cursor.getString(_cursorIndexOfPortraitUrl));
        _item.setSchoolName(_cursor.getString(_cursorIndexOfSchoolName));
        _item.setGradeType(_cursor.getString(_cursorIndexOfGradeType));
        _item.setGradeName(_cursor.getString(_cursorIndexOfGradeName));
        _item.setSubject_id(_cursor.getString(_cursorIndexOfSubjectId));
        _item.setSubject_name(_cursor.getString(_cursorIndexOfSubjectName));
        _item.setAccessToken(_cursor.getString(_cursorIndexOfAccessToken));
        _item.setExpireTime(_cursor.getString(_cursorIndexOfExpireTime));
        _item.setRefreshToken(_cursor.getString(_cursorIndexOfRefreshToken));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor is closed, so it goes back to the pool only when
      // the results are no longer read.
      _statement.release();
    }
  }

  /**
   * Builds the IN list at call time, because the number of placeholders depends on the array
   * length. A null array fails at .length before any query runs.
   */
  @Override
  public List<UserEntity> getAllByIds(long[] userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM UserEntity WHERE uid IN (");
    final int _inputSize = userIds.length;
    // Adds one comma-separated "?" per id. For example, three ids produce "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length, because the query text has no other
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite arguments are 1-based, so the first id binds at index 1 and the last at index
    // userIds.length.
    int _argIndex = 1;
    for (long _item : userIds) {
      // Ids are bound as integers, while the other methods bind uid as a string. Rows are returned
      // only where SQLite finds the two values equal.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("schoolId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfPortraitUrl = _cursor.getColumnIndexOrThrow("portraitUrl");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfGradeType = _cursor.getColumnIndexOrThrow("gradeType");
      final int _cursorIndexOfGradeName = _cursor.getColumnIndexOrThrow("gradeName");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subject_id");
      final int _cursorIndexOfSubjectName = _cursor.getColumnIndexOrThrow("subject_name");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
      // Rows come back in whatever order SQLite returns them. There is one entry per matching row,
      // not per requested id, so ids with no row are simply absent.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item_1;
        _item_1 = new UserEntity();
        _item_1.setUid(_cursor.getString(_cursorIndexOfUid));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setSchoolId(_cursor.getString(_cursorIndexOfSchoolId));
        _item_1.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item_1.setPortraitUrl(_cursor.getString(_cursorIndexOfPortraitUrl));
        _item_1.setSchoolName(_cursor.getString(_cursorIndexOfSchoolName));
        _item_1.setGradeType(_cursor.getString(_cursorIndexOfGradeType));
        _item_1.setGradeName(_cursor.getString(_cursorIndexOfGradeName));
        _item_1.setSubject_id(_cursor.getString(_cursorIndexOfSubjectId));
        _item_1.setSubject_name(_cursor.getString(_cursorIndexOfSubjectName));
        _item_1.setAccessToken(_cursor.getString(_cursorIndexOfAccessToken));
        _item_1.setExpireTime(_cursor.getString(_cursorIndexOfExpireTime));
        _item_1.setRefreshToken(_cursor.getString(_cursorIndexOfRefreshToken));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled query in finally, so an exception while reading the cursor does not
      // leak it.
      _statement.release();
    }
  }
}

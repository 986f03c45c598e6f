/*
 * Maps NoteEntity objects to and from the notes table for Room. Writes go through three adapters
 * (insert, update, and delete by entity) and two shared statements (delete by id, delete all).
 * Each write method wraps its work in one transaction that rolls back if anything throws. Reads
 * run a RoomSQLiteQuery and turn each cursor row into a NoteEntity: noteId through the
 * constructor, the scalar columns through setters, and the four list columns decoded by the
 * converter. getNotesAsDataSource hands the same row mapping to a paging factory ordered by
 * modifyTime, newest first.
 */
package com.zenvavia.aiwriter.room.dao;

import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.database.Cursor;

import com.zenvavia.aiwriter.room.AiWriteTypeConverters;
import com.zenvavia.aiwriter.room.bean.NoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the notes table. dotFiles, label, recordFiles and imageFiles are stored as
 * JSON text through AiWriteTypeConverters. Inserts and updates replace a row with the same noteId.
 */
public class NoteDao_Impl implements NoteDao {
  private final RoomDatabase __db;

  /**
   * One converter instance serves every statement and every read in this DAO. Its convert methods
   * produce the text for columns 4 to 7 on writes, and its revert methods rebuild the objects when
   * rows are read back.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // insert() binds each note through bind() and runs the same compiled statement for it.
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions follow this column list, with noteId last at 8, so bind() must fill
        // indexes in exactly this order. OR REPLACE means a second insert with an already stored
        // noteId deletes the old row and writes the new one, leaving a single row.
        return "INSERT OR REPLACE INTO `notes`(`noteName`,`createTime`,`modifyTime`,`dotFiles`,`label`,`recordFiles`,`imageFiles`,`noteId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // Every nullable String is tested first because bindString does not accept null; bindNull
        // stores SQL NULL instead.
        if (value.getNoteName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteName());
        }
        // Both timestamps go straight to bindLong with no null branch, unlike the text columns.
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getModifyTime());
        final String _tmp;
        // The list columns are encoded before binding; whenever a converter returns null, the
        // column is stored as NULL rather than as text.
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __aiWriteTypeConverters.convertLabelList(value.getLabel());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __aiWriteTypeConverters.convertImagesBean(value.getImageFiles());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNoteId());
        }
      }
    };
    // handle() runs this statement once for the passed note.
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // Only noteId is bound, so the other fields of the passed note play no part, and a note
        // whose id is not stored deletes nothing.
        return "DELETE FROM `notes` WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
      }
    };
    this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // Nine parameters: the eight columns in the same order as the insert, then noteId again
        // for the WHERE clause. Both noteId slots get the same value, so an update rewrites every
        // other column of the matching row but never moves it to a new id. A note with no matching
        // row writes nothing.
        return "UPDATE OR REPLACE `notes` SET `noteName` = ?,`createTime` = ?,`modifyTime` = ?,`dotFiles` = ?,`label` = ?,`recordFiles` = ?,`imageFiles` = ?,`noteId` = ? WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        if (value.getNoteName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteName());
        }
        stmt.bindLong(2, value.getCreateTime());
        stmt.bindLong(3, value.getModifyTime());
        final String _tmp;
        // Encodes the list columns exactly as the insert does, so a note that is read back and
        // then updated stores the same text form.
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __aiWriteTypeConverters.convertLabelList(value.getLabel());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __aiWriteTypeConverters.convertImagesBean(value.getImageFiles());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNoteId());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNoteId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by a bare id for callers holding no NoteEntity; it removes the same row the
        // entity-based delete would.
        final String _query = "DELETE FROM notes where noteId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notes";
        return _query;
      }
    };
  }

  @Override
  public void insert(NoteEntity note) {
    // One transaction per call: endTransaction in finally commits only if setTransactionSuccessful
    // was reached, so an exception from binding or the converter leaves the table as it was.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteEntity.insert(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<NoteEntity> notes) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so if the third of five notes fails, the two
      // already written are rolled back too.
      __insertionAdapterOfNoteEntity.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NoteEntity note) {
    __db.beginTransaction();
    try {
      __updateAdapterOfNoteEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(NoteEntity note) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNoteEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String id) {
    // The shared statement is taken before the transaction and handed back in finally after it
    // ends, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and since noteId = NULL is never true in SQL, nothing is deleted.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Same acquire, transaction and release order as delete(String); with no WHERE clause, every
    // note row is removed.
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
  public List<NoteEntity> getNotes() {
    // No ORDER BY, so the order is whatever SQLite returns; getLastNote and the paged source are
    // the queries sorted by modifyTime.
    final String _sql = "SELECT * FROM notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNoteName = _cursor.getColumnIndexOrThrow("noteName");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfImageFiles = _cursor.getColumnIndexOrThrow("imageFiles");
      // Indexes are found by column name, not assumed from position. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column, before any row is read.
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        // noteId goes through the constructor and every other column through a setter, the same
        // split used by all readers here.
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        // getString yields null for a NULL column, and that null is what the revert method
        // receives.
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteEntity> getLastNote() {
    // LIMIT 1 after sorting newest first, so the list holds at most one note. For rows with
    // modifyTime 100, 300 and 200 it returns only the 300 one, and an empty table gives an empty
    // list. When modifyTime values are equal, SQLite picks the row.
    final String _sql = "SELECT * FROM notes ORDER BY modifyTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNoteName = _cursor.getColumnIndexOrThrow("noteName");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfImageFiles = _cursor.getColumnIndexOrThrow("imageFiles");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Same mapping loop as getNotes; here it runs at most once.
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteEntity> getNote(String id) {
    // The result is a list, so callers must check for emptiness; a null id binds NULL, which
    // matches no row and gives an empty list.
    final String _sql = "SELECT * FROM notes where noteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNoteName = _cursor.getColumnIndexOrThrow("noteName");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfDotFiles = _cursor.getColumnIndexOrThrow("dotFiles");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfRecordFiles = _cursor.getColumnIndexOrThrow("recordFiles");
      final int _cursorIndexOfImageFiles = _cursor.getColumnIndexOrThrow("imageFiles");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, NoteEntity> getNotesAsDataSource() {
    // The query is acquired once when the factory is built and is shared by every data source the
    // factory later creates.
    final String _sql = "SELECT * FROM notes ORDER BY modifyTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // create() is called again each time a source is invalidated, giving a new
    // LimitOffsetDataSource over the shared query.
    return new DataSource.Factory<Integer, NoteEntity>() {
      @Override
      public LimitOffsetDataSource<NoteEntity> create() {
        // The false argument keeps count and page queries outside a transaction. The table name
        // array is what the source watches: any write to notes invalidates it, so the paged list
        // reloads. Pages are read by adding LIMIT and OFFSET to the query; a 20-item page at
        // offset 40 returns the 41st to 60th notes, newest first.
        return new LimitOffsetDataSource<NoteEntity>(NoteDao_Impl.this.__db, _statement, false, new String[]{"notes"}) {
          @Override
          protected List<NoteEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfNoteName = cursor.getColumnIndexOrThrow("noteName");
            final int _cursorIndexOfCreateTime = cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfModifyTime = cursor.getColumnIndexOrThrow("modifyTime");
            final int _cursorIndexOfDotFiles = cursor.getColumnIndexOrThrow("dotFiles");
            final int _cursorIndexOfLabel = cursor.getColumnIndexOrThrow("label");
            final int _cursorIndexOfRecordFiles = cursor.getColumnIndexOrThrow("recordFiles");
            final int _cursorIndexOfImageFiles = cursor.getColumnIndexOrThrow("imageFiles");
            final int _cursorIndexOfNoteId = cursor.getColumnIndexOrThrow("noteId");
            final List<NoteEntity> _result = new ArrayList<NoteEntity>(cursor.getCount());
            // Reads only the rows in this page's cursor, so a page past the end maps to an empty
            // list.
            while(cursor.moveToNext()) {
              final NoteEntity _item;
              final String _tmpNoteId;
              _tmpNoteId = cursor.getString(_cursorIndexOfNoteId);
              _item = new NoteEntity(_tmpNoteId);
              final String _tmpNoteName;
              _tmpNoteName = cursor.getString(_cursorIndexOfNoteName);
              _item.setNoteName(_tmpNoteName);
              final long _tmpCreateTime;
              _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final long _tmpModifyTime;
              _tmpModifyTime = cursor.getLong(_cursorIndexOfModifyTime);
              _item.setModifyTime(_tmpModifyTime);
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfDotFiles);
              _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfLabel);
              _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
              final String _tmp_2;
              _tmp_2 = cursor.getString(_cursorIndexOfRecordFiles);
              _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
              final String _tmp_3;
              _tmp_3 = cursor.getString(_cursorIndexOfImageFiles);
              _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}

/*
 * Builds, migrates, checks and opens the SQLite database behind RoomAiWriterDatabase through the
 * Room library, and hands out its eight DAO objects. createOpenHelper wraps a RoomOpenHelper
 * delegate: createAllTables defines the schema, dropAllTables removes it, validateMigration checks
 * a migrated file against the same schema, and onOpen stores the connection and starts change
 * tracking. createInvalidationTracker names the same eight tables so observers learn of writes,
 * and clearAllTables empties them in one transaction. Each DAO getter builds its implementation on
 * first use, passing this database, and caches it in a volatile field under a lock on this object.
 */
package com.zenvavia.aiwriter.room;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.zenvavia.aiwriter.room.dao.LabelDao;
import com.zenvavia.aiwriter.room.dao.LabelDao_Impl;
import com.zenvavia.aiwriter.room.dao.NoteDao;
import com.zenvavia.aiwriter.room.dao.NoteDao_Impl;
import com.zenvavia.aiwriter.room.dao.PenDao;
import com.zenvavia.aiwriter.room.dao.PenDao_Impl;
import com.zenvavia.aiwriter.room.dao.RecognizeDao;
import com.zenvavia.aiwriter.room.dao.RecognizeDao_Impl;
import com.zenvavia.aiwriter.room.dao.UploadTaskDao;
import com.zenvavia.aiwriter.room.dao.UploadTaskDao_Impl;
import com.zenvavia.aiwriter.room.dao.UserDao;
import com.zenvavia.aiwriter.room.dao.UserDao_Impl;
import com.zenvavia.aiwriter.room.dao.WeikeDao;
import com.zenvavia.aiwriter.room.dao.WeikeDao_Impl;
import com.zenvavia.aiwriter.room.dao.WeikeLocalDao;
import com.zenvavia.aiwriter.room.dao.WeikeLocalDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class used at runtime. mCallbacks, mDatabase, the transaction methods and
 * getOpenHelper used below are inherited, and RoomAiWriterDatabase declares the abstract DAO
 * getters overridden at the end.
 */
@SuppressWarnings("unchecked")
public class RoomAiWriterDatabase_Impl extends RoomAiWriterDatabase {
  /**
   * Each DAO field starts null and is written at most once, inside its getter's synchronized
   * block. volatile lets a thread that reads the field without the lock see the fully built DAO.
   */
  private volatile UserDao _userDao;

  private volatile PenDao _penDao;

  private volatile NoteDao _noteDao;

  private volatile WeikeDao _weikeDao;

  private volatile WeikeLocalDao _weikeLocalDao;

  private volatile RecognizeDao _recognizeDao;

  private volatile LabelDao _labelDao;

  private volatile UploadTaskDao _uploadTaskDao;

  /**
   * Room calls this while building the database. It returns the helper made by the configured
   * factory, wired to the RoomOpenHelper callback below, which creates, upgrades, validates and
   * opens the schema. The file itself is opened lazily, on the first readable or writable database
   * request.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 3. The first string after the delegate matches the one
    // createAllTables writes into room_master_table, and RoomOpenHelper compares the stored value
    // with it when opening, so a schema edit has to change both places together. The second string
    // is the legacy value RoomOpenHelper also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs when the file is new, and again after dropAllTables when a destructive migration
      // rebuilds the schema. Every table, column, nullability and index written here must be
      // mirrored in validateMigration.
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // uid is the primary key and the only column that must be set; the remaining user fields,
        // tokens and expireTime included, are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`uid` TEXT NOT NULL, `name` TEXT, `schoolId` TEXT, `nickName` TEXT, `portraitUrl` TEXT, `schoolName` TEXT, `gradeType` TEXT, `gradeName` TEXT, `subject_id` TEXT, `subject_name` TEXT, `accessToken` TEXT, `expireTime` TEXT, `refreshToken` TEXT, PRIMARY KEY(`uid`))");
        // createTime and modifyTime are NOT NULL, so an insert that leaves either one NULL fails;
        // noteId is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`noteName` TEXT, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `dotFiles` TEXT, `label` TEXT, `recordFiles` TEXT, `imageFiles` TEXT, `noteId` TEXT NOT NULL, PRIMARY KEY(`noteId`))");
        // This unique index repeats the uniqueness the primary key already gives, but
        // validateMigration expects it by the name index_notes_noteId, so the two places must stay
        // in step.
        _db.execSQL("CREATE UNIQUE INDEX `index_notes_noteId` ON `notes` (`noteId`)");
        // localweikes holds the same columns as weikes except mp3fileUrl and share, and adds
        // videoLocalPath; classId is its key here too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `localweikes` (`className` TEXT, `modifyTime` INTEGER NOT NULL, `subjectId` TEXT, `gradeId` TEXT, `uId` INTEGER, `videoTime` TEXT, `dotFiles` TEXT, `recordFiles` TEXT, `status` TEXT, `videoUrl` TEXT, `videoImg` TEXT, `gradeName` TEXT, `subjectName` TEXT, `videoName` TEXT, `videoLocalPath` TEXT, `classId` TEXT NOT NULL, PRIMARY KEY(`classId`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_localweikes_classId` ON `localweikes` (`classId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `weikes` (`className` TEXT, `modifyTime` INTEGER NOT NULL, `subjectId` TEXT, `gradeId` TEXT, `uId` INTEGER, `videoTime` TEXT, `dotFiles` TEXT, `recordFiles` TEXT, `status` TEXT, `videoUrl` TEXT, `videoImg` TEXT, `gradeName` TEXT, `subjectName` TEXT, `videoName` TEXT, `mp3fileUrl` TEXT, `share` TEXT, `classId` TEXT NOT NULL, PRIMARY KEY(`classId`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_weikes_classId` ON `weikes` (`classId`)");
        // Both columns are NOT NULL, so a label without content cannot be stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `labels` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_labels_id` ON `labels` (`id`)");
        // Only penId is required; name and macAddress may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PenEntity` (`penId` TEXT NOT NULL, `name` TEXT, `macAddress` TEXT, PRIMARY KEY(`penId`))");
        // Keyed by noteId alone, so each note has at most one row here; modifyTime may be NULL
        // while isNeedUpload may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecognizeEntity` (`noteId` TEXT NOT NULL, `language` TEXT NOT NULL, `recognizeResult` TEXT NOT NULL, `modifyTime` INTEGER, `isNeedUpload` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        // Because _id is AUTOINCREMENT, SQLite assigns it when the inserted value is NULL and
        // never reuses the id of a deleted row. The column index is backquoted because INDEX is an
        // SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_task` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` TEXT NOT NULL, `userId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `time` INTEGER NOT NULL, `classId` TEXT NOT NULL, `noteId` TEXT NOT NULL, `fileType` INTEGER NOT NULL, `index` INTEGER NOT NULL)");
        // room_master_table is Room's own bookkeeping table. INSERT OR REPLACE overwrites its
        // single row, so running createAllTables again after a rebuild leaves one row, not two.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"06bed51c2bfed5227363e5c94ecfa723\")");
      }

      // Drops exactly the eight application tables. room_master_table is kept; createAllTables
      // rewrites its row when the schema is rebuilt.
      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `notes`");
        _db.execSQL("DROP TABLE IF EXISTS `localweikes`");
        _db.execSQL("DROP TABLE IF EXISTS `weikes`");
        _db.execSQL("DROP TABLE IF EXISTS `labels`");
        _db.execSQL("DROP TABLE IF EXISTS `PenEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `RecognizeEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_task`");
      }

      // Runs once per new file, after createAllTables, and forwards to each registered callback in
      // list order.
      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // mCallbacks can be null when the builder was given no callbacks, so the loop is skipped
        // in that case.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The inherited database methods reach SQLite through mDatabase, so it is stored before
        // tracking is started or any callback runs.
        mDatabase = _db;
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker, before user callbacks can write to them.
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks run last, so they see a fully prepared database.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have upgraded an existing file, not after a fresh create. For each
      // table it builds the expected TableInfo, reads the actual one from _db and compares them;
      // the first mismatch throws IllegalStateException and the open fails. A column, nullability,
      // key or index changed in createAllTables without the same change here makes upgraded
      // installs fail.
      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the table's column count, 13 for UserEntity.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsUserEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(13);
        // Column arguments are name, declared type, NOT NULL flag and primary key position. Here
        // uid is TEXT, not null and at position 1, the first and only key column; 0 marks a column
        // outside the key.
        _columnsUserEntity.put("uid", new android.arch.persistence.room.util.TableInfo.Column("uid", "TEXT", true, 1));
        _columnsUserEntity.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserEntity.put("schoolId", new android.arch.persistence.room.util.TableInfo.Column("schoolId", "TEXT", false, 0));
        _columnsUserEntity.put("nickName", new android.arch.persistence.room.util.TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsUserEntity.put("portraitUrl", new android.arch.persistence.room.util.TableInfo.Column("portraitUrl", "TEXT", false, 0));
        _columnsUserEntity.put("schoolName", new android.arch.persistence.room.util.TableInfo.Column("schoolName", "TEXT", false, 0));
        _columnsUserEntity.put("gradeType", new android.arch.persistence.room.util.TableInfo.Column("gradeType", "TEXT", false, 0));
        _columnsUserEntity.put("gradeName", new android.arch.persistence.room.util.TableInfo.Column("gradeName", "TEXT", false, 0));
        _columnsUserEntity.put("subject_id", new android.arch.persistence.room.util.TableInfo.Column("subject_id", "TEXT", false, 0));
        _columnsUserEntity.put("subject_name", new android.arch.persistence.room.util.TableInfo.Column("subject_name", "TEXT", false, 0));
        _columnsUserEntity.put("accessToken", new android.arch.persistence.room.util.TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsUserEntity.put("expireTime", new android.arch.persistence.room.util.TableInfo.Column("expireTime", "TEXT", false, 0));
        _columnsUserEntity.put("refreshToken", new android.arch.persistence.room.util.TableInfo.Column("refreshToken", "TEXT", false, 0));
        // Both sets are empty because UserEntity declares no foreign keys and no CREATE INDEX.
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysUserEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesUserEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoUserEntity = new android.arch.persistence.room.util.TableInfo("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
        // TableInfo.read inspects the live schema of the named table in _db, which is what a
        // migration actually produced.
        final android.arch.persistence.room.util.TableInfo _existingUserEntity = android.arch.persistence.room.util.TableInfo.read(_db, "UserEntity");
        // The message prints the expected and the found description, so the differing column or
        // index can be located.
        if (! _infoUserEntity.equals(_existingUserEntity)) {
          throw new IllegalStateException("Migration didn't properly handle UserEntity(com.zenvavia.aiwriter.room.bean.UserEntity).\n"
                  + " Expected:\n" + _infoUserEntity + "\n"
                  + " Found:\n" + _existingUserEntity);
        }
        // notes expects eight columns: noteId as key, createTime and modifyTime NOT NULL, and the
        // rest nullable TEXT, exactly as in the CREATE statement.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsNoteEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(8);
        _columnsNoteEntity.put("noteName", new android.arch.persistence.room.util.TableInfo.Column("noteName", "TEXT", false, 0));
        _columnsNoteEntity.put("createTime", new android.arch.persistence.room.util.TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsNoteEntity.put("modifyTime", new android.arch.persistence.room.util.TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsNoteEntity.put("dotFiles", new android.arch.persistence.room.util.TableInfo.Column("dotFiles", "TEXT", false, 0));
        _columnsNoteEntity.put("label", new android.arch.persistence.room.util.TableInfo.Column("label", "TEXT", false, 0));
        _columnsNoteEntity.put("recordFiles", new android.arch.persistence.room.util.TableInfo.Column("recordFiles", "TEXT", false, 0));
        _columnsNoteEntity.put("imageFiles", new android.arch.persistence.room.util.TableInfo.Column("imageFiles", "TEXT", false, 0));
        _columnsNoteEntity.put("noteId", new android.arch.persistence.room.util.TableInfo.Column("noteId", "TEXT", true, 1));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysNoteEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesNoteEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
        // Index arguments are name, unique flag and columns; this must match the CREATE UNIQUE
        // INDEX in createAllTables by name, uniqueness and column list.
        _indicesNoteEntity.add(new android.arch.persistence.room.util.TableInfo.Index("index_notes_noteId", true, Arrays.asList("noteId")));
        final android.arch.persistence.room.util.TableInfo _infoNoteEntity = new android.arch.persistence.room.util.TableInfo("notes", _columnsNoteEntity, _foreignKeysNoteEntity, _indicesNoteEntity);
        final android.arch.persistence.room.util.TableInfo _existingNoteEntity = android.arch.persistence.room.util.TableInfo.read(_db, "notes");
        if (! _infoNoteEntity.equals(_existingNoteEntity)) {
          throw new IllegalStateException("Migration didn't properly handle notes(com.zenvavia.aiwriter.room.bean.NoteEntity).\n"
                  + " Expected:\n" + _infoNoteEntity + "\n"
                  + " Found:\n" + _existingNoteEntity);
        }
        // localweikes expects sixteen columns, with classId as key at position 1 and uId as a
        // nullable INTEGER.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsWeikeLocalEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(16);
        _columnsWeikeLocalEntity.put("className", new android.arch.persistence.room.util.TableInfo.Column("className", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("modifyTime", new android.arch.persistence.room.util.TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsWeikeLocalEntity.put("subjectId", new android.arch.persistence.room.util.TableInfo.Column("subjectId", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("gradeId", new android.arch.persistence.room.util.TableInfo.Column("gradeId", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("uId", new android.arch.persistence.room.util.TableInfo.Column("uId", "INTEGER", false, 0));
        _columnsWeikeLocalEntity.put("videoTime", new android.arch.persistence.room.util.TableInfo.Column("videoTime", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("dotFiles", new android.arch.persistence.room.util.TableInfo.Column("dotFiles", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("recordFiles", new android.arch.persistence.room.util.TableInfo.Column("recordFiles", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("status", new android.arch.persistence.room.util.TableInfo.Column("status", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("videoUrl", new android.arch.persistence.room.util.TableInfo.Column("videoUrl", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("videoImg", new android.arch.persistence.room.util.TableInfo.Column("videoImg", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("gradeName", new android.arch.persistence.room.util.TableInfo.Column("gradeName", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("subjectName", new android.arch.persistence.room.util.TableInfo.Column("subjectName", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("videoName", new android.arch.persistence.room.util.TableInfo.Column("videoName", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("videoLocalPath", new android.arch.persistence.room.util.TableInfo.Column("videoLocalPath", "TEXT", false, 0));
        _columnsWeikeLocalEntity.put("classId", new android.arch.persistence.room.util.TableInfo.Column("classId", "TEXT", true, 1));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysWeikeLocalEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesWeikeLocalEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
        // The classId index on localweikes is checked by its exact name, like the notes index
        // above.
        _indicesWeikeLocalEntity.add(new android.arch.persistence.room.util.TableInfo.Index("index_localweikes_classId", true, Arrays.asList("classId")));
        final android.arch.persistence.room.util.TableInfo _infoWeikeLocalEntity = new android.arch.persistence.room.util.TableInfo("localweikes", _columnsWeikeLocalEntity, _foreignKeysWeikeLocalEntity, _indicesWeikeLocalEntity);
        final android.arch.persistence.room.util.TableInfo _existingWeikeLocalEntity = android.arch.persistence.room.util.TableInfo.read(_db, "localweikes");
        if (! _infoWeikeLocalEntity.equals(_existingWeikeLocalEntity)) {
          throw new IllegalStateException("Migration didn't properly handle localweikes(com.zenvavia.aiwriter.room.bean.WeikeLocalEntity).\n"
                  + " Expected:\n" + _infoWeikeLocalEntity + "\n"
                  + " Found:\n" + _existingWeikeLocalEntity);
        }
        // weikes expects seventeen columns, the localweikes set without videoLocalPath and with
        // mp3fileUrl and share added.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsWeikeEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(17);
        _columnsWeikeEntity.put("className", new android.arch.persistence.room.util.TableInfo.Column("className", "TEXT", false, 0));
        _columnsWeikeEntity.put("modifyTime", new android.arch.persistence.room.util.TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsWeikeEntity.put("subjectId", new android.arch.persistence.room.util.TableInfo.Column("subjectId", "TEXT", false, 0));
        _columnsWeikeEntity.put("gradeId", new android.arch.persistence.room.util.TableInfo.Column("gradeId", "TEXT", false, 0));
        _columnsWeikeEntity.put("uId", new android.arch.persistence.room.util.TableInfo.Column("uId", "INTEGER", false, 0));
        _columnsWeikeEntity.put("videoTime", new android.arch.persistence.room.util.TableInfo.Column("videoTime", "TEXT", false, 0));
        _columnsWeikeEntity.put("dotFiles", new android.arch.persistence.room.util.TableInfo.Column("dotFiles", "TEXT", false, 0));
        _columnsWeikeEntity.put("recordFiles", new android.arch.persistence.room.util.TableInfo.Column("recordFiles", "TEXT", false, 0));
        _columnsWeikeEntity.put("status", new android.arch.persistence.room.util.TableInfo.Column("status", "TEXT", false, 0));
        _columnsWeikeEntity.put("videoUrl", new android.arch.persistence.room.util.TableInfo.Column("videoUrl", "TEXT", false, 0));
        _columnsWeikeEntity.put("videoImg", new android.arch.persistence.room.util.TableInfo.Column("videoImg", "TEXT", false, 0));
        _columnsWeikeEntity.put("gradeName", new android.arch.persistence.room.util.TableInfo.Column("gradeName", "TEXT", false, 0));
        _columnsWeikeEntity.put("subjectName", new android.arch.persistence.room.util.TableInfo.Column("subjectName", "TEXT", false, 0));
        _columnsWeikeEntity.put("videoName", new android.arch.persistence.room.util.TableInfo.Column("videoName", "TEXT", false, 0));
        _columnsWeikeEntity.put("mp3fileUrl", new android.arch.persistence.room.util.TableInfo.Column("mp3fileUrl", "TEXT", false, 0));
        _columnsWeikeEntity.put("share", new android.arch.persistence.room.util.TableInfo.Column("share", "TEXT", false, 0));
        _columnsWeikeEntity.put("classId", new android.arch.persistence.room.util.TableInfo.Column("classId", "TEXT", true, 1));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysWeikeEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesWeikeEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
        _indicesWeikeEntity.add(new android.arch.persistence.room.util.TableInfo.Index("index_weikes_classId", true, Arrays.asList("classId")));
        final android.arch.persistence.room.util.TableInfo _infoWeikeEntity = new android.arch.persistence.room.util.TableInfo("weikes", _columnsWeikeEntity, _foreignKeysWeikeEntity, _indicesWeikeEntity);
        final android.arch.persistence.room.util.TableInfo _existingWeikeEntity = android.arch.persistence.room.util.TableInfo.read(_db, "weikes");
        if (! _infoWeikeEntity.equals(_existingWeikeEntity)) {
          throw new IllegalStateException("Migration didn't properly handle weikes(com.zenvavia.aiwriter.room.bean.WeikeEntity).\n"
                  + " Expected:\n" + _infoWeikeEntity + "\n"
                  + " Found:\n" + _existingWeikeEntity);
        }
        // labels expects two NOT NULL columns, id as key, plus the unique index index_labels_id.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsLabelEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
        _columnsLabelEntity.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsLabelEntity.put("content", new android.arch.persistence.room.util.TableInfo.Column("content", "TEXT", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysLabelEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesLabelEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
        _indicesLabelEntity.add(new android.arch.persistence.room.util.TableInfo.Index("index_labels_id", true, Arrays.asList("id")));
        final android.arch.persistence.room.util.TableInfo _infoLabelEntity = new android.arch.persistence.room.util.TableInfo("labels", _columnsLabelEntity, _foreignKeysLabelEntity, _indicesLabelEntity);
        final android.arch.persistence.room.util.TableInfo _existingLabelEntity = android.arch.persistence.room.util.TableInfo.read(_db, "labels");
        if (! _infoLabelEntity.equals(_existingLabelEntity)) {
          throw new IllegalStateException("Migration didn't properly handle labels(com.zenvavia.aiwriter.room.bean.LabelEntity).\n"
                  + " Expected:\n" + _infoLabelEntity + "\n"
                  + " Found:\n" + _existingLabelEntity);
        }
        // PenEntity expects three columns with penId as key and no indices.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsPenEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsPenEntity.put("penId", new android.arch.persistence.room.util.TableInfo.Column("penId", "TEXT", true, 1));
        _columnsPenEntity.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsPenEntity.put("macAddress", new android.arch.persistence.room.util.TableInfo.Column("macAddress", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysPenEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesPenEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoPenEntity = new android.arch.persistence.room.util.TableInfo("PenEntity", _columnsPenEntity, _foreignKeysPenEntity, _indicesPenEntity);
        final android.arch.persistence.room.util.TableInfo _existingPenEntity = android.arch.persistence.room.util.TableInfo.read(_db, "PenEntity");
        if (! _infoPenEntity.equals(_existingPenEntity)) {
          throw new IllegalStateException("Migration didn't properly handle PenEntity(com.zenvavia.aiwriter.room.bean.PenEntity).\n"
                  + " Expected:\n" + _infoPenEntity + "\n"
                  + " Found:\n" + _existingPenEntity);
        }
        // In this table modifyTime is checked as nullable, matching its CREATE statement, which
        // gives it no NOT NULL.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsRecognizeEntity = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(5);
        _columnsRecognizeEntity.put("noteId", new android.arch.persistence.room.util.TableInfo.Column("noteId", "TEXT", true, 1));
        _columnsRecognizeEntity.put("language", new android.arch.persistence.room.util.TableInfo.Column("language", "TEXT", true, 0));
        _columnsRecognizeEntity.put("recognizeResult", new android.arch.persistence.room.util.TableInfo.Column("recognizeResult", "TEXT", true, 0));
        _columnsRecognizeEntity.put("modifyTime", new android.arch.persistence.room.util.TableInfo.Column("modifyTime", "INTEGER", false, 0));
        _columnsRecognizeEntity.put("isNeedUpload", new android.arch.persistence.room.util.TableInfo.Column("isNeedUpload", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysRecognizeEntity = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesRecognizeEntity = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoRecognizeEntity = new android.arch.persistence.room.util.TableInfo("RecognizeEntity", _columnsRecognizeEntity, _foreignKeysRecognizeEntity, _indicesRecognizeEntity);
        final android.arch.persistence.room.util.TableInfo _existingRecognizeEntity = android.arch.persistence.room.util.TableInfo.read(_db, "RecognizeEntity");
        if (! _infoRecognizeEntity.equals(_existingRecognizeEntity)) {
          throw new IllegalStateException("Migration didn't properly handle RecognizeEntity(com.zenvavia.aiwriter.room.bean.RecognizeEntity).\n"
                  + " Expected:\n" + _infoRecognizeEntity + "\n"
                  + " Found:\n" + _existingRecognizeEntity);
        }
        // upload_task expects ten columns, all NOT NULL, and no indices.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsUploadTask = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(10);
        // _id is checked only as INTEGER, not null, key position 1; AUTOINCREMENT is not part of
        // what TableInfo compares.
        _columnsUploadTask.put("_id", new android.arch.persistence.room.util.TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUploadTask.put("fileId", new android.arch.persistence.room.util.TableInfo.Column("fileId", "TEXT", true, 0));
        _columnsUploadTask.put("userId", new android.arch.persistence.room.util.TableInfo.Column("userId", "TEXT", true, 0));
        _columnsUploadTask.put("fileName", new android.arch.persistence.room.util.TableInfo.Column("fileName", "TEXT", true, 0));
        _columnsUploadTask.put("filePath", new android.arch.persistence.room.util.TableInfo.Column("filePath", "TEXT", true, 0));
        _columnsUploadTask.put("time", new android.arch.persistence.room.util.TableInfo.Column("time", "INTEGER", true, 0));
        _columnsUploadTask.put("classId", new android.arch.persistence.room.util.TableInfo.Column("classId", "TEXT", true, 0));
        _columnsUploadTask.put("noteId", new android.arch.persistence.room.util.TableInfo.Column("noteId", "TEXT", true, 0));
        _columnsUploadTask.put("fileType", new android.arch.persistence.room.util.TableInfo.Column("fileType", "INTEGER", true, 0));
        // The map key is the plain name index; the backquotes in createAllTables are SQL syntax
        // only.
        _columnsUploadTask.put("index", new android.arch.persistence.room.util.TableInfo.Column("index", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysUploadTask = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesUploadTask = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoUploadTask = new android.arch.persistence.room.util.TableInfo("upload_task", _columnsUploadTask, _foreignKeysUploadTask, _indicesUploadTask);
        final android.arch.persistence.room.util.TableInfo _existingUploadTask = android.arch.persistence.room.util.TableInfo.read(_db, "upload_task");
        if (! _infoUploadTask.equals(_existingUploadTask)) {
          throw new IllegalStateException("Migration didn't properly handle upload_task(com.zenvavia.aiwriter.oss.UploadTask).\n"
                  + " Expected:\n" + _infoUploadTask + "\n"
                  + " Found:\n" + _existingUploadTask);
        }
      }
    }, "06bed51c2bfed5227363e5c94ecfa723", "b81ece801ec331cc0a34cf27dd7a143e");
    // The helper gets the builder's context, the database name and the callback above; Room uses a
    // null name for an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configuration's factory, so the SQLite implementation can be
    // replaced without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the eight tables whose writes are tracked; observers are notified of changes only for
   * tables named here, so a new table must be added to this list as well.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "UserEntity","notes","localweikes","weikes","labels","PenEntity","RecognizeEntity","upload_task");
  }

  /**
   * Empties all eight tables inside one transaction, so on an exception none of the deletes
   * persist; table definitions and room_master_table stay as they are.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    // Opening the writable database here may run create or migration first if the file was not
    // open yet.
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction starts inside try, so the finally block always ends it, whichever delete
      // fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserEntity`");
      _db.execSQL("DELETE FROM `notes`");
      _db.execSQL("DELETE FROM `localweikes`");
      _db.execSQL("DELETE FROM `weikes`");
      _db.execSQL("DELETE FROM `labels`");
      _db.execSQL("DELETE FROM `PenEntity`");
      _db.execSQL("DELETE FROM `RecognizeEntity`");
      _db.execSQL("DELETE FROM `upload_task`");
      // Without this mark, endTransaction rolls back every delete above.
      super.setTransactionSuccessful();
    } finally {
      // Commits when the success mark was set and rolls back otherwise; it runs before the
      // checkpoint and VACUUM, which need the transaction to be over.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction. Here VACUUM runs only when _db.inTransaction()
      // returns false.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the single UserDao_Impl for this database, built on first call. After the first call
   * the unlocked read returns at once; the second null check inside the lock stops two threads
   * that both saw null from building two instances.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Re-read under the lock, since another thread may have set the field after the unlocked
        // check.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as userDao, for the pen DAO; every caller gets the same
   * PenDao_Impl.
   */
  @Override
  public PenDao penDao() {
    if (_penDao != null) {
      return _penDao;
    } else {
      synchronized(this) {
        if(_penDao == null) {
          _penDao = new PenDao_Impl(this);
        }
        return _penDao;
      }
    }
  }

  /**
   * Lazily builds and caches one NoteDao_Impl under the database lock.
   */
  @Override
  public NoteDao noteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  /**
   * Lazily builds and caches one WeikeDao_Impl; the lock is this database object, shared with the
   * other getters.
   */
  @Override
  public WeikeDao weikeDao() {
    if (_weikeDao != null) {
      return _weikeDao;
    } else {
      synchronized(this) {
        if(_weikeDao == null) {
          _weikeDao = new WeikeDao_Impl(this);
        }
        return _weikeDao;
      }
    }
  }

  /**
   * Lazily builds and caches one WeikeLocalDao_Impl, separate from the weikes DAO.
   */
  @Override
  public WeikeLocalDao weikeLocalDao() {
    if (_weikeLocalDao != null) {
      return _weikeLocalDao;
    } else {
      synchronized(this) {
        if(_weikeLocalDao == null) {
          _weikeLocalDao = new WeikeLocalDao_Impl(this);
        }
        return _weikeLocalDao;
      }
    }
  }

  /**
   * Lazily builds and caches one RecognizeDao_Impl with the same double-checked pattern.
   */
  @Override
  public RecognizeDao recognizeDao() {
    if (_recognizeDao != null) {
      return _recognizeDao;
    } else {
      synchronized(this) {
        if(_recognizeDao == null) {
          _recognizeDao = new RecognizeDao_Impl(this);
        }
        return _recognizeDao;
      }
    }
  }

  /**
   * Lazily builds and caches one LabelDao_Impl.
   */
  @Override
  public LabelDao labelDao() {
    if (_labelDao != null) {
      return _labelDao;
    } else {
      synchronized(this) {
        if(_labelDao == null) {
          _labelDao = new LabelDao_Impl(this);
        }
        return _labelDao;
      }
    }
  }

  /**
   * Lazily builds and caches one UploadTaskDao_Impl, the last of the eight DAOs.
   */
  @Override
  public UploadTaskDao uploadTaskDao() {
    if (_uploadTaskDao != null) {
      return _uploadTaskDao;
    } else {
      synchronized(this) {
        if(_uploadTaskDao == null) {
          _uploadTaskDao = new UploadTaskDao_Impl(this);
        }
        return _uploadTaskDao;
      }
    }
  }
}

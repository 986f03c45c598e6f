/*
 * Exercises NoteDao directly on the app's Room database, plus the NOT NULL uid rule of the user
 * table. The note test covers insert, update, inserting over an existing key, lookup by id, the
 * newest-note query, the paged data source and the three kinds of delete. setUp takes the database
 * from RoomAiWriterDatabase.getInstance before each test. Notes are built by note with only an id
 * and a modify time, and that time sets the order the queries return.
 */
package com.zenvavia.aiwriter.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.paging.PositionalDataSource;

import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.room.dao.NoteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of RoomAiWriterDatabase's tables that no screen's test reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDaoTest {

    /** The application's start calls the server, so it must run before the application is made. */
    @org.junit.BeforeClass
    public static void server() {
        stubserver.TestServer.start();
    }

  private RoomAiWriterDatabase db;

  @Before
  public void setUp() {
    db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
  }

  @Test(expected = android.database.sqlite.SQLiteConstraintException.class)
  public void userWithoutUidIsRefused() {
    // uid is the NOT NULL primary key: a blank user cannot be stored.
    db.userDao().insert(new UserEntity());
  }

  @Test
  public void notesAreSavedUpdatedPagedAndDeleted() {
    // As NoteRepository.saveNote: update when getNote finds the id, insert otherwise.
    NoteDao noteDao = db.noteDao();
    // Modify times are 10 for a, 30 for b and 20 for c.
    noteDao.insert(new ArrayList<>(Arrays.asList(note("a", 10L), note("b", 30L), note("c", 20L))));
    NoteEntity b = noteDao.getNote("b").get(0);
    b.setNoteName("renamed");
    // The update keeps b's modify time of 30; only the name changes.
    noteDao.update(b);
    noteDao.insert(note("c", 40L)); // same key: replaced

    assertEquals(3, noteDao.getNotes().size());
    // c now has the largest modify time, 40, so it is the last note.
    assertEquals("c", noteDao.getLastNote().get(0).getNoteId());
    assertEquals("renamed", noteDao.getNote("b").get(0).getNoteName());
    // An unknown id gives an empty list.
    assertTrue(noteDao.getNote("missing").isEmpty());

    // The paged source lists newest first, as the note list shows them.
    PositionalDataSource<NoteEntity> source =
        (PositionalDataSource<NoteEntity>) noteDao.getNotesAsDataSource().create();
    final List<String> ids = new ArrayList<>();
    // Arrays hold the values the anonymous callbacks write, since captured locals must be
    // effectively final.
    final int[] total = new int[1];
    // Starts at 0 and asks for 2 rows, with page size 2 and no placeholders: c (40) and b (30)
    // come back with a total count of 3.
    source.loadInitial(new PositionalDataSource.LoadInitialParams(0, 2, 2, false),
        new PositionalDataSource.LoadInitialCallback<NoteEntity>() {
          @Override
          public void onResult(List<NoteEntity> data, int position, int totalCount) {
            for (NoteEntity n : data) ids.add(n.getNoteId());
            total[0] = totalCount;
          }

          @Override
          public void onResult(List<NoteEntity> data, int position) {
          }
        });
    // The range from position 2, size 2, holds only a (10).
    source.loadRange(new PositionalDataSource.LoadRangeParams(2, 2),
        new PositionalDataSource.LoadRangeCallback<NoteEntity>() {
          @Override
          public void onResult(List<NoteEntity> data) {
            for (NoteEntity n : data) ids.add(n.getNoteId());
          }
        });
    assertEquals(Arrays.asList("c", "b", "a"), ids);
    assertEquals(3, total[0]);

    // Delete by id and delete by entity each remove their row.
    noteDao.delete("a");
    noteDao.delete(noteDao.getNote("b").get(0));
    assertEquals(Collections.singletonList("c"), idsOf(noteDao.getNotes()));
    noteDao.deleteAll();
    // After deleteAll the newest-note query returns an empty list.
    assertTrue(noteDao.getLastNote().isEmpty());
  }

  private static NoteEntity note(String id, long modifyTime) {
    NoteEntity note = new NoteEntity(id);
    note.setModifyTime(modifyTime);
    return note;
  }

  private static List<String> idsOf(List<NoteEntity> notes) {
    List<String> ids = new ArrayList<>();
    for (NoteEntity n : notes) ids.add(n.getNoteId());
    return ids;
  }
}

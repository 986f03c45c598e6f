package com.zenvavia.aiwriter.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.paging.PositionalDataSource;

import com.google.gson.Gson;
import com.zenvavia.aiwriter.constants.FileType;
import com.zenvavia.aiwriter.model.FileBean;
import com.zenvavia.aiwriter.model.ImagesBean;
import com.zenvavia.aiwriter.oss.UploadTask;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.room.bean.PenEntity;
import com.zenvavia.aiwriter.room.bean.RecognizeEntity;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity;
import com.zenvavia.aiwriter.room.dao.LabelDao;
import com.zenvavia.aiwriter.room.dao.NoteDao;
import com.zenvavia.aiwriter.room.dao.RecognizeDao;
import com.zenvavia.aiwriter.room.dao.UploadTaskDao;
import com.zenvavia.aiwriter.room.dao.UserDao;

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
 * Round trips through each DAO of RoomAiWriterDatabase, in the order the app's screens call them.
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

  @Test
  public void userIsReplacedOnLoginAndReadBack() {
    // As PhoneLoginActivity: clear the table, insert the signed-in user; screens read getAll().get(0).
    UserDao userDao = db.userDao();
    userDao.insert(user("1", "old"));
    UserEntity user = user("42", "Ann");
    user.setAccessToken("tok");
    user.setSubject_name("math");
    userDao.clearTable();
    userDao.insert(user);

    List<UserEntity> all = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getAll();
    assertEquals(1, all.size());
    assertEquals("42", all.get(0).getUid());
    assertEquals("Ann", all.get(0).getNickName());
    assertEquals("tok", all.get(0).getAccessToken());
    assertEquals("math", all.get(0).getSubject_name());
    assertNull(all.get(0).getSchoolName());

    user.setNickName("Bea");
    userDao.update(user);
    assertEquals("Bea", userDao.getAllByIds(new long[]{42}).get(0).getNickName());
  }

  @Test(expected = android.database.sqlite.SQLiteConstraintException.class)
  public void userWithoutUidIsRefused() {
    // uid is the NOT NULL primary key: a blank user cannot be stored.
    db.userDao().insert(new UserEntity());
  }

  @Test
  public void noteKeepsFilesAndLabelsThroughSaveAndLoad() {
    Gson gson = new Gson();
    NoteEntity note = note("n1", 100L);
    FileBean dot = file("dot-1", "n1.dot");
    note.setDotFiles(dot);
    note.setRecordFiles(Arrays.asList(file("rec-1", "a.mp3"), file("rec-2", "b.mp3")));
    note.setLabel(Collections.singletonList(new LabelEntity("7", "work")));
    ImagesBean images = new ImagesBean();
    images.setPreview(file("pre", "p.png"));
    images.setImgData(Collections.singletonList(file("img-1", "i.png")));
    note.setImageFiles(images);

    NoteDao noteDao = db.noteDao();
    noteDao.insert(note);
    NoteEntity loaded = noteDao.getNote("n1").get(0);

    assertEquals(gson.toJson(note.getDotFiles()), gson.toJson(loaded.getDotFiles()));
    assertEquals(gson.toJson(note.getRecordFiles()), gson.toJson(loaded.getRecordFiles()));
    assertEquals(note.getLabel(), loaded.getLabel());
    assertEquals(gson.toJson(note.getImageFiles()), gson.toJson(loaded.getImageFiles()));
    assertEquals("b.mp3", loaded.getRecordFiles().get(1).getName());
    assertEquals("i.png", loaded.getImageFiles().getImgData().get(0).getName());
  }

  @Test
  public void notesAreSavedUpdatedPagedAndDeleted() {
    // As NoteRepository.saveNote: update when getNote finds the id, insert otherwise.
    NoteDao noteDao = db.noteDao();
    noteDao.insert(new ArrayList<>(Arrays.asList(note("a", 10L), note("b", 30L), note("c", 20L))));
    NoteEntity b = noteDao.getNote("b").get(0);
    b.setNoteName("renamed");
    noteDao.update(b);
    noteDao.insert(note("c", 40L)); // same key: replaced

    assertEquals(3, noteDao.getNotes().size());
    assertEquals("c", noteDao.getLastNote().get(0).getNoteId());
    assertEquals("renamed", noteDao.getNote("b").get(0).getNoteName());
    assertTrue(noteDao.getNote("missing").isEmpty());

    // The paged source lists newest first, as the note list shows them.
    PositionalDataSource<NoteEntity> source =
        (PositionalDataSource<NoteEntity>) noteDao.getNotesAsDataSource().create();
    final List<String> ids = new ArrayList<>();
    final int[] total = new int[1];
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
    source.loadRange(new PositionalDataSource.LoadRangeParams(2, 2),
        new PositionalDataSource.LoadRangeCallback<NoteEntity>() {
          @Override
          public void onResult(List<NoteEntity> data) {
            for (NoteEntity n : data) ids.add(n.getNoteId());
          }
        });
    assertEquals(Arrays.asList("c", "b", "a"), ids);
    assertEquals(3, total[0]);

    noteDao.delete("a");
    noteDao.delete(noteDao.getNote("b").get(0));
    assertEquals(Collections.singletonList("c"), idsOf(noteDao.getNotes()));
    noteDao.deleteAll();
    assertTrue(noteDao.getLastNote().isEmpty());
  }

  @Test
  public void labelsAreReplacedFoundByContentAndDeleted() {
    // As NoteLabelLogic: drop all labels, store the server's list; the label screens look up by content.
    LabelDao labelDao = db.labelDao();
    labelDao.insert(new LabelEntity("0", "stale"));
    labelDao.deleteAll();
    labelDao.insert(new ArrayList<>(Arrays.asList(new LabelEntity("1", "work"), new LabelEntity("2", "home"))));

    assertEquals(new LabelEntity("2", "home"), labelDao.getLabelByContent("home"));
    assertNull(labelDao.getLabelByContent("stale"));
    labelDao.update(new LabelEntity("1", "job"));
    assertEquals("job", labelDao.getLabel("1").getContent());
    labelDao.insert(new LabelEntity("2", "house"));
    labelDao.delete(new LabelEntity("1", "job"));
    assertEquals(Collections.singletonList(new LabelEntity("2", "house")), labelDao.getLabels());
  }

  @Test
  public void penNameIsStoredByMacAddress() {
    String mac = "AA:BB:CC:DD:EE:01";
    assertEquals("scanned", PenDaoUtils.INSTANCE.getPenName(RuntimeEnvironment.getApplication(), "scanned", mac));

    // As PenNameModifyActivity: insert when unknown, update afterwards.
    PenEntity pen = db.penDao().getPenByMacAddress(mac);
    assertNull(pen);
    pen = new PenEntity();
    pen.setPenId(mac);
    pen.setMacAddress(mac);
    pen.setName("Mine");
    db.penDao().insert(pen);
    assertEquals("Mine", PenDaoUtils.INSTANCE.getPenName(RuntimeEnvironment.getApplication(), "scanned", mac));

    pen = db.penDao().getPenByMacAddress(mac);
    pen.setName("Renamed");
    db.penDao().update(pen);
    assertEquals("Renamed", PenDaoUtils.INSTANCE.getPenName(RuntimeEnvironment.getApplication(), "", mac));
    assertEquals("other", PenDaoUtils.INSTANCE.getPenName(RuntimeEnvironment.getApplication(), "other", "AA:BB:CC:DD:EE:02"));
  }

  @Test
  public void recognitionResultIsStoredPerNote() {
    // As HDRActivity: null when unknown, insert the first result, update it afterwards.
    RecognizeDao recognizeDao = db.recognizeDao();
    assertNull(recognizeDao.getRecognizeByNoteId("n1"));
    RecognizeEntity entity = new RecognizeEntity();
    entity.setNoteId("n1");
    entity.setLanguage("2");
    entity.setRecognizeResult("hello");
    entity.setNeedUpload(true);
    recognizeDao.insert(entity);

    RecognizeEntity loaded = recognizeDao.getRecognizeByNoteId("n1");
    assertEquals("hello", loaded.getRecognizeResult());
    assertTrue(loaded.isNeedUpload());
    assertNull(loaded.getModifyTime());

    loaded.setRecognizeResult("hello world");
    loaded.setModifyTime(5L);
    loaded.setNeedUpload(false);
    recognizeDao.update(loaded);
    RecognizeEntity again = recognizeDao.getAll().get(0);
    assertEquals("hello world", again.getRecognizeResult());
    assertEquals(Long.valueOf(5L), again.getModifyTime());
    assertTrue(!again.isNeedUpload());

    recognizeDao.delete(again);
    assertNull(recognizeDao.getRecognizeByNoteId("n1"));
  }

  @Test
  public void weikesAreKeptByStatus() {
    // As WeikeListViewModel: status "1" holds the published list, "2" the drafts.
    WeikeEntity published = new WeikeEntity("c1");
    published.setStatus("1");
    published.setDotFiles(file("d", "w.dot"));
    published.setUId(9);
    WeikeEntity draft = new WeikeEntity("c2");
    draft.setStatus("2");
    db.weikeDao().insert(new ArrayList<>(Arrays.asList(published, draft)));

    assertEquals(Collections.singletonList("c1"), classIdsOf(db.weikeDao().getWeikes("1")));
    WeikeEntity loaded = db.weikeDao().getWeike("c1");
    assertEquals("w.dot", loaded.getDotFiles().getName());
    assertEquals(Integer.valueOf(9), loaded.getUId());
    db.weikeDao().deleteAll("1");
    assertEquals(Collections.singletonList("c2"), classIdsOf(db.weikeDao().getAllWeikes()));

    // As WeikePublishActivity: update the local weike when getWeike finds it, insert otherwise.
    assertNull(db.weikeLocalDao().getWeike("v1"));
    WeikeLocalEntity local = new WeikeLocalEntity("v1");
    local.setClassName("first");
    db.weikeLocalDao().insert(local);
    local.setClassName("second");
    db.weikeLocalDao().update(local);
    assertEquals("second", db.weikeLocalDao().getWeike("v1").getClassName());
    db.weikeLocalDao().delete("v1");
    assertTrue(db.weikeLocalDao().getAllWeikes().isEmpty());
  }

  @Test
  public void uploadTasksQueueMoveAndFinish() {
    // UploadTask takes its session from the signed-in user (UserStore).
    db.userDao().insert(user("42", "Ann"));
    // As EditNoteActivity queues a stroke file and NoteRepository moves and uploads the tasks.
    UploadTask dot = new UploadTask("tmp-1", FileType.DOT_FILE, 0);
    dot.setRemotePath("tmp-1.dot");
    dot.setRemoteUrl("/files/tmp-1.dot");
    dot.setTotalBytes(1234L);
    UploadTask img = new UploadTask("tmp-1", FileType.IMG_FILE, 1);
    UploadTaskDao taskDao = db.uploadTaskDao();
    taskDao.insert(dot);
    taskDao.insert(img);

    List<UploadTask> tasks = taskDao.getTasksById("tmp-1");
    assertEquals(2, tasks.size());
    UploadTask loaded = taskDao.getCacheFilesByType("tmp-1", FileType.DOT_FILE.getValue()).get(0);
    assertEquals("42", loaded.getSessionId());
    assertEquals("tmp-1.dot", loaded.getRemotePath());
    assertEquals("/files/tmp-1.dot", loaded.getRemoteUrl());
    assertEquals(1234L, loaded.getTotalBytes());
    assertEquals(FileType.DOT_FILE, loaded.getFileType());

    taskDao.updateNoteId("tmp-1", "n-9");
    assertTrue(taskDao.getTasksById("tmp-1").isEmpty());
    // A finished upload deletes its own task only.
    taskDao.delete(taskDao.getCacheFilesByType("n-9", FileType.DOT_FILE.getValue()).get(0));
    assertEquals(FileType.IMG_FILE, taskDao.getTasksById("n-9").get(0).getFileType());
    taskDao.deleteById("n-9");
    assertTrue(taskDao.getTasksById("n-9").isEmpty());
  }

  @Test
  public void sameApplicationSharesOneDatabase() {
    assertSame(db, RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()));
  }

  private static UserEntity user(String uid, String nickName) {
    UserEntity user = new UserEntity();
    user.setUid(uid);
    user.setNickName(nickName);
    return user;
  }

  private static NoteEntity note(String id, long modifyTime) {
    NoteEntity note = new NoteEntity(id);
    note.setModifyTime(modifyTime);
    return note;
  }

  private static FileBean file(String id, String name) {
    FileBean bean = new FileBean();
    bean.setId(id);
    bean.setName(name);
    bean.setObjectKey("key/" + name);
    return bean;
  }

  private static List<String> idsOf(List<NoteEntity> notes) {
    List<String> ids = new ArrayList<>();
    for (NoteEntity n : notes) ids.add(n.getNoteId());
    return ids;
  }

  private static List<String> classIdsOf(List<? extends Object> weikes) {
    List<String> ids = new ArrayList<>();
    for (Object w : weikes) {
      ids.add(w instanceof WeikeEntity ? ((WeikeEntity) w).getClassId() : ((WeikeLocalEntity) w).getClassId());
    }
    return ids;
  }
}

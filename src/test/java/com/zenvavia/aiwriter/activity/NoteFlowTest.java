/*
 * End-to-end tests of the note screens against the in-process stub server and the simulated pen.
 * Before each test the view model factory is reset and the user, note and label tables are
 * emptied. A new user is then signed in with the pen cache opened for it, the guide is marked as
 * seen, the recording and storage permissions are granted, and a simulated pen at a fixed address
 * is added and connected. Tests drive activities with ActivityController, write pen dots through
 * stroke, and send touch events through erase. They wait for background work with
 * TestServer.idleUntil and idleFor. Helpers read private fields by reflection, force list layout,
 * and look up objects the server stored.
 */
package com.zenvavia.aiwriter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.adapter.NoteViewHolder;
import com.zenvavia.aiwriter.api.NoteApi;
import com.zenvavia.aiwriter.constants.FileType;
import com.zenvavia.aiwriter.oss.UploadTask;
import com.zenvavia.aiwriter.repository.NetworkState;
import com.zenvavia.aiwriter.repository.NoteRepository;
import com.zenvavia.aiwriter.repository.Status;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.user.AccountFlow;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.widget.LabelsView;
import com.zenvavia.aiwriter.pen.activity.PenMainActivity;
import com.zenvavia.aiwriter.pen.activity.PenStatusActivity;
import com.zenvavia.aiwriter.widget.PaletteView;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.NoteCache;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.ui.view.StrokePageView;
import com.zenvavia.lib.pen.ui.view.StrokeView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ObjectStore;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note list, the editor and the title screen as a new user goes through them with the pen
 * stand-in: a note drawn, titled, labelled, recorded, synced, listed, reopened, fetched by a second
 * device and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteFlowTest {
    /**
     * The address under which signIn adds and connects the simulated pen.
     */
    private static final String MAC = "AA:BB:CC:00:00:07";
    private Application app;
    private RoomAiWriterDatabase db;
    private String uid;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, so view models are created for this test's
        // application and database.
        NotemoreFixture.freshViewModels();
        db = RoomAiWriterDatabase.getInstance(app);
        // Emptying the tables keeps users, notes and labels from an earlier test out of this
        // test's lists and counts.
        db.userDao().clearTable();
        db.noteDao().deleteAll();
        db.labelDao().deleteAll();
        uid = NotemoreFixture.signIn();
        // Marks the new-user guide as shown, so the tests start without it.
        AppPrefs.INSTANCE.setNewUserGuideShown(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pen is added to the simulator before connecting to it by address. idle() then runs
        // the connection work posted to the main looper.
        PenSimulator.addPen(MAC);
        PenManager.getInstance().connect("pen", MAC);
        idle();
    }

    @Test
    public void newNoteIsDrawnTitledRecordedSyncedListedReopenedAndDeleted() throws Exception {
        // The list screen sets up the pen cache of the signed-in user.
        ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class).setup();
        // The pen connected before the start shows as connected in the list's menu.
        Toolbar bar = list.get().findViewById(R.id.toolbar);
        // The pen icon is the connect item's action view, and the drawable resource it was created
        // from tells which state it shows.
        ImageView penIcon = (ImageView) bar.getMenu().findItem(R.id.menu_connect).getActionView();
        assertEquals(R.drawable.weike_bluetooth_pen, shadowOf(penIcon.getDrawable()).getCreatedFromResId());
        penIcon.performClick();
        // Tapping the pen icon starts the pen status screen.
        assertEquals(PenStatusActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        list.get().findViewById(R.id.fab).performClick();
        // The FAB's intent is captured and then built as a separate editor activity.
        Intent newNote = shadowOf(list.get()).getNextStartedActivity();
        // Pauses and stops the list, as when the editor covers it.
        list.pause().stop();
        ActivityController<EditNoteActivity> editing = Robolectric.buildActivity(EditNoteActivity.class, newNote).setup();
        EditNoteActivity editor = editing.get();
        idle();
        // The record area leaves the tool buttons their room on the screen.
        for (int id : new int[]{R.id.btn_eraser, R.id.btn_intelligence_pen, R.id.btn_stroke_color}) {
            android.graphics.Rect shown = new android.graphics.Rect();
            // A button has its room when its visible rectangle is as wide as the button itself,
            // meaning nothing clips it.
            assertTrue(editor.findViewById(id).getGlobalVisibleRect(shown) && shown.width() == editor.findViewById(id).getWidth());
        }

        // Two colours, an eraser pass, an undo.
        stroke(20, 30);
        editor.findViewById(R.id.btn_intelligence_pen).performClick();
        // PaletteView is read from a private field and laid out by hand, 800 px wide, so its list
        // creates holders that can be clicked.
        PaletteView palette = field(editor, "paletteView");
        palette.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        palette.layout(0, 0, 800, palette.getMeasuredHeight());
        // Picks the palette entry at position 2. The stroke file later shows colour 2 for the
        // stroke written next.
        palette.findViewHolderForAdapterPosition(2).itemView.performClick();
        stroke(40, 60);
        editor.findViewById(R.id.btn_eraser).performClick();
        erase(editor);
        // This third stroke is the one the undo below removes.
        stroke(60, 80);
        editor.findViewById(R.id.eraser_revoke_view).performClick();
        idle();

        // A voice clip.
        editor.findViewById(R.id.btn_record_audio).performClick();
        TestServer.idleFor(1000);
        editor.findViewById(R.id.btn_recording).performClick();
        // The audio count shows "1" once the clip has been saved.
        TestServer.idleUntil(() -> "1".equals(((TextView) editor.findViewById(R.id.tv_audio_count)).getText().toString()), 40);

        // Title and two new labels.
        editor.findViewById(R.id.tv_title).performClick();
        // The title screen is started for a result. Its intent is used both to build
        // InputTitleActivity and to hand the result back.
        ShadowActivity.IntentForResult titleRequest = shadowOf(editor).getNextStartedActivityForResult();
        editing.pause().stop();
        InputTitleActivity title = Robolectric.buildActivity(InputTitleActivity.class, titleRequest.intent).setup().get();
        addLabel(title, "会议");
        addLabel(title, "工作");
        LabelsView<?> labels = title.findViewById(R.id.labels_view);
        // Clicking both label views picks both new labels for the note.
        labels.getChildAt(0).performClick();
        labels.getChildAt(1).performClick();
        EditText name = title.findViewById(R.id.edt_note_name);
        name.requestFocus();
        name.setText("周会记录");
        shadowOf(title).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(title).getResultCode());
        // The result is delivered to the editor by hand. The editor is then started and resumed
        // again so it applies the new title.
        shadowOf(editor).receiveResult(titleRequest.intent, Activity.RESULT_OK, shadowOf(title).getResultIntent());
        editing.start().resume();
        assertEquals("周会记录", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        // Back saves the note and syncs it to the server.
        editor.onBackPressed();
        // Back saves the note and syncs it, and the wait ends when the editor is finishing.
        TestServer.idleUntil(editor::isFinishing, 40);
        List<NoteEntity> saved = db.noteDao().getNotes();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getRecordFiles().size());
        String id = saved.get(0).getNoteId();
        // The saved id must not start with "_". Together with uid it names the files the server
        // holds.
        assertTrue(!id.startsWith("_"));
        // Remote names join uid and note id: uid 7 and note 12 give 7-12, so the stroke file is
        // 7-12.txt and the thumbnail is 7-12-thumbnail.png.
        String base = uid + "-" + id;
        TestServer.idleUntil(() -> stored("aiwrite/app/dotData/" + base + ".txt") != null
                && stored("aiwrite/app/dotPicture/" + base + "-thumbnail.png") != null, 40);
        File strokeFile = new File(PenCacheManager.getInstance().getModelFolder(id), base + ".txt");
        byte[] strokes = Files.readAllBytes(strokeFile.toPath());
        String lines = new String(strokes, "UTF-8");
        // Two pen strokes in two colours and the eraser pass; the undo took the third stroke away.
        assertTrue(lines.contains("\"action\":0,\"color\":0") && lines.contains("\"action\":0,\"color\":2"));
        assertTrue(lines.contains("\"action\":1"));
        // One line per kept entry: two pen strokes and one eraser pass make three.
        assertEquals(3, lines.trim().split("\n").length);

        // The list shows it with its thumbnail, labels and voice icon.
        list.destroy();
        ActivityController<NoteListActivity> list2 = Robolectric.buildActivity(NoteListActivity.class).setup();
        View row = waitForRow(list2.get());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.labels_view)).getChildCount());
        assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith("周会记录"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_voice).getVisibility());
        // Bound again to a note whose label list is null, as a recycled row is, it shows no labels.
        NoteEntity unlabelled = db.noteDao().getNotes().get(0);
        // A copy read from the database gets a null label list and is bound straight to the
        // visible row's holder.
        unlabelled.setLabel(null);
        RecyclerView rows2 = list2.get().findViewById(R.id.list_note);
        ((NoteViewHolder) rows2.getChildViewHolder(row)).bind(list2.get(), unlabelled, null);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.labels_view)).getChildCount());

        // A second device (no local copy) gets the note and its files from the server.
        list2.pause().stop().destroy();
        // With the local row and the note's folder removed, the next list has only the server to
        // fetch the note from.
        db.noteDao().deleteAll();
        deleteRecursively(PenCacheManager.getInstance().getModelFolder(id));
        ActivityController<NoteListActivity> list3 = Robolectric.buildActivity(NoteListActivity.class).setup();
        row = waitForRow(list3.get());
        row.findViewById(R.id.content).performClick();
        Intent open = shadowOf(list3.get()).getNextStartedActivity();
        EditNoteActivity reopened = Robolectric.buildActivity(EditNoteActivity.class, open).setup().get();
        // The wait ends once the stroke file exists again and isLoading() reports true.
        TestServer.idleUntil(() -> strokeFile.exists() && PenCacheManager.getInstance().isLoading(), 40);
        // The fetched stroke file must read the same, as UTF-8 text, as the one written before the
        // upload.
        assertEquals(new String(strokes, "UTF-8"), new String(Files.readAllBytes(strokeFile.toPath()), "UTF-8"));
        assertEquals("周会记录", ((TextView) reopened.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) reopened.findViewById(R.id.tv_audio_count)).getText().toString());
        reopened.onBackPressed();
        TestServer.idleUntil(reopened::isFinishing, 40);

        // Deleted from the list: gone here and on the server.
        row = waitForRow(list3.get());
        row.findViewById(R.id.btn_delete).performClick();
        // Deleting takes two clicks: the delete button, then the confirmation.
        row.findViewById(R.id.btn_sure_delete).performClick();
        RecyclerView rows = list3.get().findViewById(R.id.list_note);
        // Waits for the adapter to hold no rows, then checks that the local table is empty too.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 0, 40);
        assertTrue(db.noteDao().getNotes().isEmpty());
    }

    @Test
    public void undoBeforeAnyStrokeAndClearingANoteLeaveNoFilesBehind() throws Exception {
        // Opens the cache directly, because no activity runs in this test.
        PenCacheManager.getInstance().init(app, uid);
        NoteCache note = PenCacheManager.getInstance().createModel("c1", null);
        // Undo on a note that has no strokes yet must not throw.
        note.undoLastStroke();
        // A one-byte file under a page image name in the note's folder. deleteAll must remove it
        // with the rest.
        File page = new File(PenCacheManager.getInstance().getModelFolder("c1"), uid + "-c1-0-1.png");
        Files.write(page.toPath(), new byte[1]);
        note.deleteAll();
        assertTrue(!page.exists());
    }

    @Test
    public void aPageThatReplacesAllNotesIsListedAndEachRowFollowsItsNote() {
        // The first page says "all" (replace the table), the next one has no deleteInfo, later ones
        // fail as without a network. The notes were never edited, so they share modifyTime 0.
        TestServer.server().on("getNoteList", req -> {
            Map<String, Object> page = new HashMap<>();
            List<Map<String, Object>> notes = new ArrayList<>();
            String before = req.param("beforeNoteId");
            // A request with neither beforeNoteId nor latestGetTime is the first page.
            if (before == null && req.param("latestGetTime") == null) {
                page.put("deleteInfo", Collections.singletonMap("deleteType", "all"));
                for (String name : new String[]{"甲", "乙"}) notes.add(listed(name));
            } else if (before != null && !before.equals("丙")) {
                notes.add(listed("丙"));
            } else {
                throw new IllegalStateException("offline");
            }
            page.put("list", notes);
            return page;
        });
        try {
            RecyclerView rows = Robolectric.buildActivity(NoteListActivity.class).setup().get().findViewById(R.id.list_note);
            // Three rows: 甲 and 乙 from the first page, 丙 from the second.
            TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
            // Each row shows its own note.
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < 3; i++) shown.add(title(rows, i));
            // Three distinct titles mean no two rows show the same note.
            assertEquals(3, shown.size());
        } finally {
            TestServer.restoreNoteRoutes();
        }
    }

    @Test
    public void aFailedUploadStaysQueuedForTheNextSync() throws Exception {
        NoteEntity note = new NoteEntity("_上传");
        // The note is first created on the server, and the id the server returns replaces the one
        // it was built with.
        note.setNoteId(NoteApi.Companion.create().createNote(note).blockingFirst().getResult().getNoteId());
        // The recording to upload is gone, so its upload fails.
        UploadTask task = new UploadTask(note.getNoteId(), FileType.AUDIO_FILE, 0);
        task.setRemotePath(uid + "-" + note.getNoteId() + "-1.mp3");
        // The remote URL field holds the local path to upload, and nothing was written at this
        // path.
        task.setRemoteUrl(new File(app.getCacheDir(), "gone.mp3").getPath());
        db.uploadTaskDao().insert(task);
        // A later upload of the same sync succeeds; the sync still reports the failure.
        File thumbnail = new File(app.getCacheDir(), "here.png");
        Files.write(thumbnail.toPath(), new byte[]{1});
        UploadTask later = new UploadTask(note.getNoteId(), FileType.IMG_FILE, 1);
        // The second task's file exists, so its upload can succeed within the same sync.
        later.setRemotePath(uid + "-" + note.getNoteId() + ".png");
        later.setRemoteUrl(thumbnail.getPath());
        db.uploadTaskDao().insert(later);
        PenCacheManager.getInstance().getModel(note.getNoteId(), null);
        LiveData<NetworkState> result = new NoteRepository(db, NoteApi.Companion.create()).saveAndSync(note);
        // An observer keeps the LiveData active so it receives a value.
        result.observeForever(state -> { });
        // Waits for a result and for the task list to shrink to one task: the thumbnail is
        // uploaded and the audio task is left.
        TestServer.idleUntil(() -> result.getValue() != null && db.uploadTaskDao().getTasksById(note.getNoteId()).size() == 1, 40);
        // Idles a little longer, so any late change to the status or the tasks would show in the
        // assertions.
        TestServer.idleFor(300);
        assertEquals(Status.FAILED, result.getValue().getStatus());
        assertEquals(1, db.uploadTaskDao().getTasksById(note.getNoteId()).size());
    }

    @Test
    public void longPressOnNewNoteOpensThePenTestScreenWhichCachesLiveStrokes() throws Exception {
        ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class).setup();
        // A long click on the new-note button, not a tap, opens the pen test screen.
        list.get().findViewById(R.id.fab).performLongClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        PenMainActivity screen = Robolectric.buildActivity(PenMainActivity.class, open).setup().get();
        TextView cache = screen.findViewById(R.id.btn_cache);
        // The first click starts caching and the second one, after the stroke, stops it and sets
        // the label back to "start cache".
        cache.performClick();
        stroke(20, 30);
        cache.performClick();
        assertEquals("start cache", cache.getText().toString());
        // That screen caches under note id 0616 and uid 10001, not under this test's uid.
        File file = new File(PenCacheManager.getInstance().getModelFolder("0616"), "10001-0616.txt");
        TestServer.idleUntil(() -> file.length() > 0, 40);
        // One line, for the single stroke written while caching.
        assertEquals(1, new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().split("\n").length);
    }

    @Test
    public void writingWithTheListInFrontOrInTheBackgroundOpensANewRecording() {
        ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class).setup();
        // A pen-down while the list is in front starts the recording screen.
        PenSimulator.writeDot(20, 30, 1, Dot.DotType.PEN_DOWN);
        idle();
        assertEquals(NewWeikeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.pause().stop();
        // Written again with the list stopped, as if in the background.
        PenSimulator.writeDot(20, 30, 1, Dot.DotType.PEN_DOWN);
        idle();
        // Newest first: the recording screen, after the list brought back to the front.
        assertEquals(NewWeikeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity returns the newest intent first, so the recording screen comes
        // out before the list.
        assertEquals(NoteListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<Object> cached = new java.util.ArrayList<>();
        // Both pen-down dots were kept in the pen's cache, and draining hands each one to the
        // callback.
        PenManager.getInstance().drainCachedDots(dot -> {
            cached.add(dot);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(2, cached.size());
    }

    @Test
    public void aMarkStrokeWhoseDotsArriveTogetherIsDrawnWhole() {
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class).setup().get();
        idle();
        // Selects the stroke-colour mode before any dots are written.
        editor.findViewById(R.id.btn_stroke_color).performClick();
        stroke(20, 30);
        StrokeView strokeView = editor.findViewById(R.id.stroke_view);
        Bitmap ink = ((StrokePageView) ((ViewGroup) strokeView.getChildAt(0)).getChildAt(0)).exportBitmap();
        int[] pixels = new int[ink.getWidth() * ink.getHeight()];
        ink.getPixels(pixels, 0, ink.getWidth(), 0, 0, ink.getWidth(), ink.getHeight());
        // Any non-zero pixel in the exported page counts as drawn.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p != 0));
    }

    @Test
    public void emptyLabelNameIsRefusedAndAddingALabelKeepsTheTitleAndThePicks() {
        Intent intent = new Intent(app, InputTitleActivity.class);
        // Opens the title screen with the title 周会记录 and null as the second value.
        intent.putExtra("arg_result_data", new InputTitleActivity.ResultData("周会记录", null));
        InputTitleActivity title = Robolectric.buildActivity(InputTitleActivity.class, intent).setup().get();
        // Adding a label while its name field is empty is refused with a toast, and no label is
        // stored.
        title.findViewById(R.id.btn_add_label).performClick();
        idle();
        assertEquals("请输入标签", AccountFlow.toastText());
        assertTrue(db.labelDao().getLabels().isEmpty());
        // A label picked and a title shortened before another label is added stay as they are.
        addLabel(title, "会议");
        LabelsView<LabelEntity> labels = title.findViewById(R.id.labels_view);
        labels.getChildAt(0).performClick();
        EditText name = title.findViewById(R.id.edt_note_name);
        name.setText("周会");
        addLabel(title, "工作");
        assertEquals("周会", name.getText().toString());
        assertEquals(1, labels.getSelectLabelDatas().size());
        assertEquals("会议", labels.getSelectLabelDatas().get(0).getContent());
    }

    private void addLabel(InputTitleActivity title, String text) {
        int before = db.labelDao().getLabels().size();
        ((EditText) title.findViewById(R.id.edt_new_label)).setText(text);
        title.findViewById(R.id.btn_add_label).performClick();
        // Waits until the label table has exactly one more row than before the click.
        TestServer.idleUntil(() -> db.labelDao().getLabels().size() == before + 1, 40);
    }

    /** One pen stroke on page 1, from (x, y) down and to the right. */
    private static void stroke(int x, int y) {
        PenSimulator.writeDot(x, y, 1, Dot.DotType.PEN_DOWN);
        // Five moves of (+3, +2): from (20, 30) the dots run (23, 32) … (35, 40), and the pen
        // lifts at (38, 42), all on page 1.
        for (int i = 1; i <= 5; i++) PenSimulator.writeDot(x + 3 * i, y + 2 * i, 1, Dot.DotType.PEN_MOVE);
        PenSimulator.writeDot(x + 18, y + 12, 1, Dot.DotType.PEN_UP);
        // Lets the main looper and then the test server catch up with the dots.
        idle();
        TestServer.idleFor(100);
    }

    /** A finger drag across the first page in eraser mode. */
    private static void erase(Activity editor) {
        StrokeView strokeView = editor.findViewById(R.id.stroke_view);
        // The first page is the first child of the StrokeView's first child.
        View page = ((ViewGroup) strokeView.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the page's own pixels: from (50, 50) in five (10, 5) steps, ending at
        // (100, 75).
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50 + 10 * i, 50 + 5 * i, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 75, 0));
        idle();
        TestServer.idleFor(100);
    }

    private View waitForRow(NoteListActivity list) {
        RecyclerView rows = list.findViewById(R.id.list_note);
        // Each check measures and lays the list out at 1080 by 1800, so rows exist without a
        // window.
        TestServer.idleUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1800);
            if (rows.getChildCount() == 0) return false;
            NoteEntity note = db.noteDao().getNotes().isEmpty() ? null : db.noteDao().getNotes().get(0);
            // A row counts as ready only when the first stored note has a stroke file URL and the
            // row's thumbnail is visible.
            return note != null && note.getDotFiles() != null && !note.getDotFiles().getFileUrl().isEmpty()
                    && rows.getChildAt(0).findViewById(R.id.iv_thumbnail).getVisibility() == View.VISIBLE;
        }, 40);
        return rows.getChildAt(0);
    }

    private static Map<String, Object> listed(String id) {
        Map<String, Object> note = new HashMap<>();
        note.put("noteId", id);
        note.put("noteName", id);
        // Every listed note gets modifyTime 0, so no two of them differ by time.
        note.put("modifyTime", 0);
        return note;
    }

    private static String title(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1800);
        // Lays the list out first so the holder at this position exists to be read.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ObjectStore.StoredObject stored(String key) {
        // Looks up the object the stub server stored under a key such as
        // aiwrite/app/dotData/7-12.txt.
        return ObjectStore.get(TestServer.server().store, key);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField searches only the target's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, so files are deleted directly
        // and folders are emptied first.
        if (children != null) for (File c : children) deleteRecursively(c);
        file.delete();
    }

    private static void idle() {
        // Runs only the work that is due on the main looper now. Delayed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

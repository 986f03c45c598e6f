/*
 * Tests HDRActivity, the screen that turns a note's strokes into editable text, against the stub
 * server. It covers recognising, editing and saving the text both in Room and on the server,
 * switching to English, copying, and restoring from the server. open builds the screen for a note
 * id with need_recognize on or off, and text reads its result field. Notes are written with
 * NotemoreFixture, whose stroke takes a time, a page and then x, y pairs. Saves happen when the
 * screen is left with back, so each test waits until the screen is finishing before reading the
 * Room table or the server store.
 */
package com.zenvavia.aiwriter.pen.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.EditNoteActivity;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.RecognizeEntity;
import com.zenvavia.aiwriter.room.dao.RecognizeDao;
import com.zenvavia.lib.pen.PenManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.TestServer;

import static com.zenvavia.aiwriter.NotemoreFixture.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDRActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static HDRActivity open(String noteId, boolean recognize) {
        return Robolectric.buildActivity(HDRActivity.class, new Intent()
                .putExtra("arg_note_key", noteId).putExtra("need_recognize", recognize)).setup().get();
    }

    private static String text(HDRActivity activity) {
        return ((EditText) activity.findViewById(R.id.hdr_result)).getText().toString();
    }

    @Test
    public void recognisesEditsSavesSwitchesToEnglishCopiesAndComesBackFromTheServer() {
        String uid = NotemoreFixture.signIn();
        // Three points on the first stroke and two on the second make five points in two strokes.
        NotemoreFixture.writeNote("hdr", stroke(1000, 1, 300, 300, 600, 300, 900, 300),
                stroke(2000, 1, 300, 600, 600, 600));

        // The stand-in answers from what it was sent: two strokes of five points.
        HDRActivity activity = open("hdr", true);
        TestServer.idleUntil(() -> !text(activity).isEmpty());
        assertEquals("2笔，5点", text(activity));

        ((EditText) activity.findViewById(R.id.hdr_result)).setText("今天 笔记");
        // Back saves the edited text; waiting for finishing lets both the Room row and the server
        // row be written.
        activity.onBackPressed();
        TestServer.idleUntil(activity::isFinishing);
        RecognizeDao dao = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).recognizeDao();
        assertEquals("今天 笔记", dao.getRecognizeByNoteId("hdr").getRecognizeResult());
        // Server rows are keyed uid/noteId; the saved row holds the text, a language code of "2"
        // and a recgTime.
        Map<String, String> onServer = TestServer.server().store.<Map<String, String>>table("recognitions").get(uid + "/hdr");
        assertEquals("今天 笔记", onServer.get("recgData"));
        assertEquals("2", onServer.get("language"));

        HDRActivity english = open("hdr", true);
        // The English menu item asks the stub server again, which answers in English from the same
        // strokes.
        english.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_english));
        TestServer.idleUntil(() -> text(english).equals("2 strokes, 5 points"));
        // Copy puts the field's text on the clipboard as its first item.
        english.findViewById(R.id.copybutton).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2 strokes, 5 points", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without the local row the saved text comes back from the server, and is kept locally again.
        dao.delete(dao.getRecognizeByNoteId("hdr"));
        // With need_recognize false and no local row, the text must come from the server.
        HDRActivity again = open("hdr", false);
        TestServer.idleUntil(() -> text(again).equals("今天 笔记"));
        RecognizeEntity restored = dao.getRecognizeByNoteId("hdr");
        // The restored row keeps the server's recgTime as its modifyTime.
        assertEquals(Long.valueOf(onServer.get("recgTime")), restored.getModifyTime());
    }

    @Test
    public void aNoteWithoutStrokesIsNotRecognised() {
        NotemoreFixture.signIn();
        // No strokes are given, so the note is blank.
        NotemoreFixture.writeNote("blank");

        HDRActivity activity = open("blank", true);
        // A blank note closes the screen with a toast instead of being recognised.
        TestServer.idleUntil(activity::isFinishing);
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void anEditSavedBeforeTheNoteIsCreatedStaysWithTheNote() {
        // All notes are deleted first, so the one note this test makes is getNotes().get(0) later.
        NotemoreFixture.freshViewModels();
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.noteDao().deleteAll();
        String uid = NotemoreFixture.signIn();
        PenSimulator.addPen("AA:BB:CC:00:00:28");
        // The pen is connected before the editor opens, so the dots below reach the editor.
        PenManager.getInstance().connect("pen", "AA:BB:CC:00:00:28");
        ActivityController<EditNoteActivity> editing = Robolectric.buildActivity(EditNoteActivity.class).setup();
        PenSimulator.writeDot(20, 40, 1, Dot.DotType.PEN_DOWN);
        PenSimulator.writeDot(80, 40, 1, Dot.DotType.PEN_UP);
        // Gives the stroke 300 ms to reach the editor before its HDR menu item is clicked.
        TestServer.idleFor(300);
        shadowOf(editing.get()).clickMenuItem(R.id.menu_HDR);
        // An array cell lets the lambda store the started intent it polls for.
        Intent[] recognise = new Intent[1];
        TestServer.idleUntil(() -> (recognise[0] = shadowOf(editing.get()).getNextStartedActivity()) != null);
        // The editor is stopped while HDRActivity covers it, as on a device.
        editing.pause().stop();
        HDRActivity edit = Robolectric.buildActivity(HDRActivity.class, recognise[0]).setup().get();
        TestServer.idleUntil(() -> !text(edit).isEmpty());
        ((EditText) edit.findViewById(R.id.hdr_result)).setText("改过的文字");
        edit.onBackPressed();
        TestServer.idleUntil(edit::isFinishing);

        // Leaving the editor creates the note on the server under a new id; the edit goes with it.
        editing.start().resume();
        editing.get().onBackPressed();
        TestServer.idleUntil(editing.get()::isFinishing, 40);
        // The key uses the id the note got when it was created, so it is read back from Room
        // rather than fixed.
        String key = uid + "/" + db.noteDao().getNotes().get(0).getNoteId();
        Map<String, Map<String, String>> onServer = TestServer.server().store.table("recognitions");
        TestServer.idleUntil(() -> onServer.get(key) != null);
        assertEquals("改过的文字", onServer.get(key).get("recgData"));
        // Opening the new note without recognition must show the edit that was saved before the
        // note existed.
        HDRActivity again = open(db.noteDao().getNotes().get(0).getNoteId(), false);
        TestServer.idleUntil(() -> !text(again).isEmpty());
        assertEquals("改过的文字", text(again));
    }
}

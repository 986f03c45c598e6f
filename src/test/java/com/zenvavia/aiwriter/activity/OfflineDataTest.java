/*
 * Checks that strokes a simulated pen stored while it was disconnected are taken into the app from
 * the note list's tip, first as a new note and then merged into that note. Before each test the
 * user and note tables are cleared, a user is signed in, Bluetooth is enabled and one stroke is
 * stored before the pen is added and connected, so the pen has data to report once it connects.
 * The test walks the list, the offline screen and the note list again. It checks the status text,
 * which buttons are shown, the stroke file in the note's cache folder and the object on the test
 * server.
 */
package com.zenvavia.aiwriter.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.model.PenStroke;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import stubserver.ObjectStore;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Strokes the pen kept while no app was connected, taken in from the note list's tip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineDataTest {
    /**
     * Pen identifier; addPen and connect must use the same value for the simulator to find the
     * pen.
     */
    private static final String MAC = "AA:BB:CC:00:00:32";
    private RoomAiWriterDatabase db;
    private String uid;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * The order matters: the offline stroke is stored before addPen and connect, so it is already
     * waiting when the connection is made.
     */
    @Before
    public void penWithOfflineStroke() {
        NotemoreFixture.freshViewModels();
        db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.userDao().clearTable();
        db.noteDao().deleteAll();
        uid = NotemoreFixture.signIn();
        // Set before any activity is built, so the list starts with the guide marked as shown.
        AppPrefs.INSTANCE.setNewUserGuideShown(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PenSimulator.reset();
        // Gives a pen-down, four moves and a pen-up, six dots in all, which is the count checked
        // after saving.
        storeOfflineStroke(30, 40, 4);
        PenSimulator.addPen(MAC);
        PenManager.getInstance().connect("pen", MAC);
    }

    @Test
    public void offlineStrokesBecomeANewNoteThenAreMergedIntoIt() throws Exception {
        ActivityController<NoteListActivity> list = Robolectric.buildActivity(NoteListActivity.class).setup();
        OfflineDataActivity screen = openFromTip(list);
        // The text must match exactly, including the complete-receipt figure and the count of 1
        // for the single stored stroke.
        assertEquals("已接收 100%，1 笔", ((TextView) screen.findViewById(R.id.tv_offline_status)).getText().toString());
        // With no note yet there is nothing to merge into.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_merge).getVisibility());
        screen.findViewById(R.id.btn_save_new).performClick();
        TestServer.idleUntil(screen::isFinishing);
        // Only once the single note's id no longer starts with an underscore is it read below,
        // because it names both the cache folder and the server key.
        TestServer.idleUntil(() -> db.noteDao().getNotes().size() == 1
                && !db.noteDao().getNotes().get(0).getNoteId().startsWith("_"));
        String id = db.noteDao().getNotes().get(0).getNoteId();
        String[] lines = strokes(id);
        assertEquals(1, lines.length);
        // The six dots of the stroke stored in setup.
        assertEquals(6, PenStroke.Companion.parse(lines[0]).getList().size());

        // The pen writes more while away; on the next connection it goes into the last note.
        list.resume();
        // A pen-down, two moves and a pen-up give four dots, which is checked on the merged line.
        storeOfflineStroke(80, 90, 2);
        // Dropping the link makes the pen report the new stroke on the next connection, so the tip
        // appears again.
        PenSimulator.dropConnection();
        screen = openFromTip(list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_merge).getVisibility());
        screen.findViewById(R.id.btn_merge).performClick();
        TestServer.idleUntil(screen::isFinishing);
        // Merging must not add a note: the count stays 1 and the id is unchanged.
        assertEquals(1, db.noteDao().getNotes().size());
        assertEquals(id, db.noteDao().getNotes().get(0).getNoteId());
        lines = strokes(id);
        assertEquals(2, lines.length);
        assertEquals(4, PenStroke.Companion.parse(lines[1]).getList().size());
        // The merged strokes reach the server's copy of the note.
        String key = "aiwrite/app/dotData/" + uid + "-" + id + ".txt";
        TestServer.idleUntil(() -> {
            ObjectStore.StoredObject dots = ObjectStore.get(TestServer.server().store, key);
            // Trimming drops the trailing newline, so two strokes give exactly two lines.
            return dots != null && new String(dots.data).trim().split("\n").length == 2;
        });
        list.destroy();
    }

    /**
     * Writes moves + 2 dots on page 1, each step adding 5 to x and 3 to y. For example, (30, 40,
     * 4) runs from (30,40) through the moves (35,43) to (50,52) and lifts at (55,55).
     */
    private static void storeOfflineStroke(int x, int y, int moves) {
        PenSimulator.storeOfflineDot(x, y, 1, Dot.DotType.PEN_DOWN);
        for (int i = 1; i <= moves; i++) PenSimulator.storeOfflineDot(x + 5 * i, y + 3 * i, 1, Dot.DotType.PEN_MOVE);
        PenSimulator.storeOfflineDot(x + 5 * moves + 5, y + 3 * moves + 3, 1, Dot.DotType.PEN_UP);
    }

    /** The list shows the tip once the pen reports stored strokes; the tip opens the screen, which receives them. */
    private static OfflineDataActivity openFromTip(ActivityController<NoteListActivity> list) {
        // The tip's layout is watched for visibility, but the click goes to the tip view inside
        // it.
        View tip = list.get().findViewById(R.id.offline_data_tip_layout);
        TestServer.idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        list.get().findViewById(R.id.offline_data_tip).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped as if covered, which lets the test resume it later before
        // reopening the tip.
        list.pause().stop();
        OfflineDataActivity screen = Robolectric.buildActivity(OfflineDataActivity.class, open).setup().get();
        TextView status = screen.findViewById(R.id.tv_offline_status);
        // Returns only once all stored strokes have been received.
        TestServer.idleUntil(() -> status.getText().toString().startsWith("已接收 100%"));
        return screen;
    }

    /**
     * Exactly one non-empty .txt file must exist in the note's folder. Its UTF-8 text, trimmed, is
     * split into one line per stroke.
     */
    private static String[] strokes(String noteId) throws Exception {
        File folder = PenCacheManager.getInstance().getModelFolder(noteId);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
        assertTrue(files != null && files.length == 1);
        assertFalse(files[0].length() == 0);
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8").trim().split("\n");
    }
}

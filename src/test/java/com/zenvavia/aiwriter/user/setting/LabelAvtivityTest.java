/*
 * Drives LabelAvtivity under Robolectric against the in-process stub server, checking that adding,
 * renaming and deleting a label reach three places: the server's store, the Room label table, and
 * the label copies held inside notes. Each test signs in, builds the activity, then alternates UI
 * clicks with TestServer.idleUntil, which runs the main looper until the server's answer has been
 * applied. serverLabels reads the server's per-user label map keyed by id, so assertions can
 * compare what the app sent with what it kept locally. row and rows read the ListView's adapter
 * directly, so they see adapter state without any layout pass.
 */
package com.zenvavia.aiwriter.user.setting;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.room.dao.NoteDao;
import com.zenvavia.aiwriter.widget.CommDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelAvtivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static Map<String, String> serverLabels(String uid) {
        // computeIfAbsent puts an empty LinkedHashMap in place for a user with no labels yet, so a
        // test can seed labels before the activity loads and can call isEmpty after a delete
        // without a null check; insertion order makes keySet().iterator().next() the first id
        // added.
        return TestServer.server().store.<Map<String, String>>table("labels")
                .computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static View row(LabelAvtivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view_label);
        // With a null convertView the adapter builds a new row on every call, so a row fetched
        // earlier does not follow later changes; the test fetches it again after each step.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(LabelAvtivity activity) {
        return ((ListView) activity.findViewById(R.id.list_view_label)).getAdapter().getCount();
    }

    @Test
    public void firstLabelIsAddedThenRenamedAndDeletedAndNotesFollow() {
        String uid = NotemoreFixture.signIn();
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        LabelAvtivity activity = Robolectric.buildActivity(LabelAvtivity.class).setup().get();
        // The condition is already true, so this is a single looper pass that delivers whatever
        // the activity posted during setup.
        TestServer.idleUntil(() -> true);

        // Nothing on the server yet: the first label.
        ((EditText) activity.findViewById(R.id.add_label_edit)).setText("工作");
        activity.findViewById(R.id.add_label).performClick();
        TestServer.idleUntil(() -> rows(activity) == 1);
        // The server assigns the id, so the test reads it back from the store; with exactly one
        // label, the first key is that label's id.
        String id = serverLabels(uid).keySet().iterator().next();
        assertEquals("工作", serverLabels(uid).get(id));
        // List equality compares element by element, so this rests on LabelEntity's equals
        // matching on id and name.
        assertEquals(List.of(new LabelEntity(id, "工作")), db.labelDao().getLabels());

        NoteDao notes = db.noteDao();
        NoteEntity note = new NoteEntity("n-label");
        // The note carries its own copy of the label, so the rename and delete below must reach
        // note rows as well as the label table.
        note.setLabel(new ArrayList<>(List.of(new LabelEntity(id, "工作"))));
        notes.insert(note);

        // The menu item is selected before any row control is clicked; the rename and delete steps
        // below both use row controls.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eidt));
        row(activity, 0).findViewById(R.id.label_edit).performClick();
        // The rename input is a plain Dialog, found through ShadowDialog; the delete confirmation
        // further down is a fragment instead.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.label_edit)).setText("学习");
        input.findViewById(R.id.btn_ok).performClick();
        // Waits on the label stored inside the note; once that has changed, the server value and
        // the visible row are asserted without further idling.
        TestServer.idleUntil(() -> "学习".equals(notes.getNote("n-label").get(0).getLabel().get(0).getContent()));
        assertEquals("学习", serverLabels(uid).get(id));
        assertEquals("学习", ((TextView) row(activity, 0).findViewById(R.id.label_name)).getText().toString());

        row(activity, 0).findViewById(R.id.label_delete).performClick();
        // One looper pass lets the fragment transaction that shows the confirmation run before
        // getFragments is read.
        TestServer.idleUntil(() -> true);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the most recently added fragment to be the confirmation; the cast fails if any
        // other fragment was added after it.
        CommDialog confirm = (CommDialog) fragments.get(fragments.size() - 1);
        confirm.getView().findViewById(R.id.comm_dialog_right_btn).performClick();
        TestServer.idleUntil(() -> serverLabels(uid).isEmpty() && rows(activity) == 0);
        assertTrue(db.labelDao().getLabels().isEmpty());
        // Deleting the label also strips it from the note that referenced it, leaving an empty
        // label list rather than a stale entry.
        assertTrue(notes.getNote("n-label").get(0).getLabel().isEmpty());
    }

    @Test
    public void theServerListReplacesTheStoredLabels() {
        String uid = NotemoreFixture.signIn();
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A local label the server does not have, alongside a server label ("7") that is not
        // stored locally.
        db.labelDao().insert(new LabelEntity("old", "旧标签"));
        serverLabels(uid).put("7", "读书");

        LabelAvtivity activity = Robolectric.buildActivity(LabelAvtivity.class).setup().get();
        TestServer.idleUntil(() -> rows(activity) == 1
                && "读书".equals(((TextView) row(activity, 0).findViewById(R.id.label_name)).getText().toString()));
        // After loading, the local table holds exactly the server's list, so the local-only "old"
        // entry has been dropped rather than merged.
        assertEquals(List.of(new LabelEntity("7", "读书")), db.labelDao().getLabels());
    }

    @Test
    public void aNameTheServerAlreadyHasIsRefused() {
        String uid = NotemoreFixture.signIn();
        serverLabels(uid).put("8", "旅行");
        LabelAvtivity activity = Robolectric.buildActivity(LabelAvtivity.class).setup().get();
        TestServer.idleUntil(() -> rows(activity) == 1);
        // Clearing the table after the list has loaded leaves the row on screen but nothing in
        // Room for the activity's own duplicate check to find.
        RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).labelDao().deleteAll();

        // The local check misses it; the server refuses, and nothing is stored.
        ((EditText) activity.findViewById(R.id.add_label_edit)).setText("旅行");
        activity.findViewById(R.id.add_label).performClick();
        // The toast is the sign that the server's refusal has arrived.
        TestServer.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // Still one server entry, so no second label with the same name was created.
        assertEquals(1, serverLabels(uid).size());
        assertTrue(RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).labelDao().getLabels().isEmpty());
    }
}

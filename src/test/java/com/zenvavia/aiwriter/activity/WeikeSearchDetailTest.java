/*
 * Tests course search and the course detail screen against the test server. search types a word
 * and sends the GO editor action; openRow binds a result row, presses play and builds
 * WeikeDetailActivity from the intent that was recorded, since Robolectric does not start it
 * itself. confirm presses the right button of any open CommDialog. Together they cover matching,
 * blank input, playback data, sharing, moving to the next course and deleting, including a failed
 * delete.
 */
package com.zenvavia.aiwriter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.widget.CommDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JzvdStd;
import stubserver.CourseRoutes;
import stubserver.TestServer;

/** Course search and the course detail screen. */
@RunWith(RobolectricTestRunner.class)
public class WeikeSearchDetailTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private static SearchActivity search(String word) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Focus is set on the view and also on the shadow activity, so code that reads the current
        // focus finds the search box.
        EditText input = activity.findViewById(R.id.edt_search);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        input.setText(word);
        // The search starts from the editor action and not from a button, so GO is sent directly
        // to the field.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        return activity;
    }

    /** Opens the detail screen the way a result row's play button does. */
    private static WeikeDetailActivity openRow(android.app.Activity from, RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.play).performClick();
        // getNextStartedActivity removes the intent, so each call only sees the start caused by
        // this click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(WeikeDetailActivity.class, intent).setup().get();
    }

    private static void confirm(WeikeDetailActivity detail) {
        // Idles first so a dialog shown by the last click is among the fragments the loop checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommDialog) {
                ((CommDialog) f).getDialog().findViewById(R.id.comm_dialog_right_btn).performClick();
            }
        }
    }

    @Test
    public void searchFindsACourseByAWordOfItsNameAndOpensItsDetail() {
        String uid = CourseFixture.signIn("Lin");
        CourseFixture.course(uid, "代数入门第一课", "1", 2000L);
        CourseFixture.course(uid, "几何初步", "1", 3000L);
        SearchActivity activity = search("代数");
        RecyclerView list = activity.findViewById(R.id.list_search_result);
        // Only the first name contains the search word, so the list must settle at exactly one
        // row.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("代数入门第一课", WeikeTabsTest.rowName(list, 0));

        WeikeDetailActivity detail = openRow(activity, list, 0);
        assertFalse(detail.isFinishing());
        assertEquals("代数入门第一课", ((TextView) detail.findViewById(R.id.className)).getText().toString());
    }

    @Test
    public void anEmptySearchWordDoesNothing() {
        String uid = CourseFixture.signIn("Lin");
        CourseFixture.course(uid, "代数", "1", 2000L);
        // A search word made only of spaces counts as empty.
        SearchActivity activity = search("   ");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_search_result);
        assertEquals(0, list.getAdapter().getItemCount());
        // The empty view also stays hidden, which shows no search ran at all and not a search that
        // found nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void detailPlaysTogglesSharingOpensTheNextCourseAndDeletes() {
        String uid = CourseFixture.signIn("Lin");
        CourseRoutes.Course first = CourseFixture.course(uid, "第一课", "1", 3000L);
        CourseRoutes.Course second = CourseFixture.course(uid, "第二课", "1", 2000L);
        // Marks the new-user guide as seen so it does not open over the home screen.
        com.zenvavia.aiwriter.AppPrefs.INSTANCE.setNewUserGuideShown(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list_note);
        // The course at 3000 sorts above the one at 2000, so row 0 is the first course.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        WeikeDetailActivity detail = openRow(home, list, 0);
        JzvdStd player = detail.findViewById(R.id.videoplayer);
        // The player's data source is the first course's video URL, and the second card shows the
        // other course.
        assertEquals(first.videoUrl, player.jzDataSource.getCurrentUrl().toString());
        assertEquals("第二课", ((TextView) detail.findViewById(R.id.className2)).getText().toString());

        // Share to the course centre, confirmed in the dialog: the server records it.
        detail.findViewById(R.id.share2).performClick();
        confirm(detail);
        // The share flag on the server changes to "1" only after the confirm, and the test polls
        // until it does.
        TestServer.idleUntil(() -> "1".equals(CourseFixture.stored(first.classId).share));

        // The other-course card opens the next course in place of this one.
        detail.findViewById(R.id.img_video2).performClick();
        // Opening the other course finishes this screen, so only one detail screen remains.
        assertTrue(detail.isFinishing());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(second.classId, next.getStringExtra("class_id"));

        // Delete, confirmed: the server no longer holds it, the screen closes and the list drops it.
        WeikeDetailActivity nextDetail = Robolectric.buildActivity(WeikeDetailActivity.class, next).setup().get();
        nextDetail.findViewById(R.id.delete).performClick();
        confirm(nextDetail);
        // The home list built earlier drops the deleted course too, without the test reloading it.
        TestServer.idleUntil(() -> nextDetail.isFinishing() && list.getAdapter().getItemCount() == 1);
        assertNull(CourseFixture.stored(second.classId));
        assertEquals("第一课", WeikeTabsTest.rowName(list, 0));
    }

    @Test
    public void aFailedDeleteKeepsTheScreenOpenWithAToast() {
        String uid = CourseFixture.signIn("Lin");
        CourseRoutes.Course gone = CourseFixture.course(uid, "将被删除", "1", 3000L);
        SearchActivity activity = search("删除");
        RecyclerView list = activity.findViewById(R.id.list_search_result);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        WeikeDetailActivity detail = openRow(activity, list, 0);
        // Removing the record behind the screen's back makes the server delete fail.
        TestServer.server().store.table(CourseRoutes.TABLE).remove(gone.classId);
        detail.findViewById(R.id.delete).performClick();
        confirm(detail);
        // The result comes back off the main thread, so the test waits for the failure toast
        // before checking that the screen is still open.
        TestServer.idleUntil(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }
}

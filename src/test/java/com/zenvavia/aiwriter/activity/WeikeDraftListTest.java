/*
 * Tests the drafts list screen against the test server: courses are seeded through CourseFixture,
 * and one draft's video is placed in object storage. Rows are built by binding adapter holders by
 * hand. The test deletes one draft through the confirm dialog, then opens the other and checks
 * that the trim screen receives a local copy of the video. It ends by checking that destroying the
 * screen takes it off the EventBus.
 */
package com.zenvavia.aiwriter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.oss.OssDownloader;
import com.zenvavia.aiwriter.viewmodel.WeikeDraftListViewModel;
import com.zenvavia.aiwriter.widget.CommDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stubserver.CourseRoutes;
import stubserver.TestServer;

/** The drafts list. */
@RunWith(RobolectricTestRunner.class)
public class WeikeDraftListTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Creates a new view-type-0 holder and binds it at position, so a row's click listeners can be
     * used without any layout pass.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void draftsAreListedDeletedAndOpenedInTheTrimScreen() throws Exception {
        String uid = CourseFixture.signIn("Lin");
        // The last argument orders the list, highest first: 3000 puts this draft at row 0, ahead
        // of the 2000 one.
        CourseRoutes.Course kept = CourseFixture.course(uid, "草稿一", "2", 3000L);
        CourseRoutes.Course dropped = CourseFixture.course(uid, "草稿二", "2", 2000L);
        // A status "1" course is seeded as well; the list must leave it out, so only the two
        // status-"2" drafts count.
        CourseFixture.course(uid, "已发布", "1", 4000L);
        byte[] video = "draft video bytes".getBytes("UTF-8");
        // The key follows weike/videos/<classId>.mp4 in the aiwrite bucket, where opening a draft
        // is expected to find its video.
        OssDownloader.client().putObject(new PutObjectRequest("aiwrite", "weike/videos/" + kept.classId + ".mp4", video));

        // Asking for more before the first page has arrived does nothing.
        WeikeDraftListViewModel early = new WeikeDraftListViewModel();
        early.getWeikeList();
        early.loadMore();
        ActivityController<WeikeDraftListActivity> screen = Robolectric.buildActivity(WeikeDraftListActivity.class).setup();
        WeikeDraftListActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.list_note);
        // Both list loads happen off the main thread, so the test idles until exactly the two
        // drafts are shown.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("草稿一", WeikeTabsTest.rowName(list, 0));

        // Delete the second draft, confirmed in the dialog: gone on the server and from the list.
        row(list, 1).itemView.findViewById(R.id.delete).performClick();
        // Runs the main looper so the confirm dialog fragment is attached before the loop looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommDialog) {
                ((CommDialog) f).getDialog().findViewById(R.id.comm_dialog_right_btn).performClick();
            }
        }
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The stored record is gone, so the list change follows a server delete and not only a
        // local removal.
        assertNull(CourseFixture.stored(dropped.classId));

        // Open the first: its video is downloaded, then the trim screen gets the local copy.
        shadowOf(activity).clearNextStartedActivities();
        row(list, 0).itemView.findViewById(R.id.play).performClick();
        // A one-element array gives the lambda somewhere to store the intent while it polls for
        // it.
        Intent[] trim = new Intent[1];
        TestServer.idleUntil(() -> (trim[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WeikeEditVideoActivity.class.getName(), trim[0].getComponent().getClassName());
        assertEquals(kept.classId, trim[0].getStringExtra("weike"));
        // The trim screen gets a path to a file with the same bytes as the object uploaded above,
        // so the download completed before the screen started.
        assertArrayEquals(video, Files.readAllBytes(new File(trim[0].getStringExtra("video_path")).toPath()));
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}

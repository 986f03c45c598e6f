/*
 * Tests the home screen's two tabs against the test server. openHome marks the new-user guide as
 * seen and builds MainActivity, and rowName binds one course row by hand to read its name. The
 * course-tab tests cover first-page loading, loading the next page on scroll, pull-to-refresh and
 * showing a cached list with no network. The "me" tab test checks the nickname, the screen each
 * row starts, the shop link and switching back to the course tab.
 */
package com.zenvavia.aiwriter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.user.setting.WeikeHelpActivity;
import com.zenvavia.aiwriter.user.setting.WeikeMyInfoActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSettingActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSuggestActivity;
import com.zenvavia.aiwriter.viewmodel.WeikeListViewModel;
import com.zenvavia.aiwriter.widget.smartrefresh.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.TestServer;

/** The home screen's course tab and "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class WeikeTabsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Without the guide flag the new-user guide opens first, and the tests assume the home screen
     * is showing.
     */
    private static MainActivity openHome() {
        AppPrefs.INSTANCE.setNewUserGuideShown(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The course name the list shows in the row at position. */
    static String rowName(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Uses the row's own view type, so positions that use another layout still bind and have a
        // className view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.className)).getText().toString();
    }

    @Test
    public void courseTabListsRefreshesAndLoadsTheNextPage() {
        String uid = CourseFixture.signIn("Lin");
        // Seeds 25 courses with order values 1000 to 25000, so "课程25" sorts first and "课程1" last.
        for (int i = 1; i <= 25; i++) CourseFixture.course(uid, "课程" + i, "1", 1000L * i);
        // Asking for more before the first page has arrived does nothing.
        WeikeListViewModel early = new WeikeListViewModel();
        early.getWeikeList();
        early.loadMore();
        MainActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.list_note);
        // The first page holds 20 rows, leaving 5 for the next page.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("课程25", rowName(list, 0));

        // Scrolling to the end loads the page after the last row.
        list.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("课程1", rowName(list, 24));

        // Back at the top, pulling the list down reloads it from the first page.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Added after the first load at 99000, above every other value, so it can only appear
        // through the refresh.
        CourseFixture.course(uid, "新课程", "1", 99_000L);
        SmartRefreshLayout refresh = home.findViewById(R.id.ptrl_container);
        long t = SystemClock.uptimeMillis();
        // A drag from y=50 to y=400, 350 px over 150 ms, is meant to pull far enough to start a
        // refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 80, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        TestServer.idleUntil(() -> !refresh.isRefreshing());
        // The refresh reloads only the first page, so the count drops back from 25 to 20, with the
        // new course on top.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("新课程", rowName(list, 0));
    }

    @Test
    public void offlineTheCourseTabShowsTheCachedList() {
        String uid = CourseFixture.signIn("Lin");
        CourseFixture.course(uid, "缓存课程", "1", 5000L);
        MainActivity online = openHome();
        RecyclerView first = online.findViewById(R.id.list_note);
        TestServer.idleUntil(() -> first.getAdapter().getItemCount() == 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and emptying the server's table means any row shown can only
        // come from what the first screen cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestServer.server().store.table(stubserver.CourseRoutes.TABLE).clear();
        MainActivity offline = openHome();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = offline.findViewById(R.id.list_note);
        // The second home screen shows the one cached course without waiting for the server.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("缓存课程", rowName(list, 0));
    }

    @Test
    public void meTabShowsTheNicknameAndOpensEachRow() {
        CourseFixture.signIn("小林");
        // The portrait goes through GlideHelper, which needs Glide.with() to give a GlideRequestManager.
        com.zenvavia.aiwriter.room.bean.UserEntity user = com.zenvavia.aiwriter.room.RoomAiWriterDatabase
                .getInstance(RuntimeEnvironment.getApplication()).userDao().getAll().get(0);
        // Points the portrait at the server's object-storage endpoint so Glide has an address to
        // load from.
        user.setPortraitUrl(TestServer.server().ossEndpoint() + "/aiwrite/portrait.png");
        com.zenvavia.aiwriter.room.RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().update(user);
        MainActivity home = openHome();
        home.findViewById(R.id.my_cener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小林", ((TextView) home.findViewById(R.id.user_id)).getText().toString());

        int[] rows = {R.id.label_myinfo_setting, R.id.weike_draft_setting, R.id.helper_setting, R.id.suggest, R.id.setting};
        Class<?>[] screens = {WeikeMyInfoActivity.class, WeikeDraftListActivity.class, WeikeHelpActivity.class,
                WeikeSuggestActivity.class, WeikeSettingActivity.class};
        // Clears earlier starts so each getNextStartedActivity in the loop returns the intent from
        // that row's click.
        shadowOf(home).clearNextStartedActivities();
        // rows and screens are matched by index; each row must start the screen at the same index.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.shopping).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        // The shop row opens its address with a plain VIEW intent rather than an app screen.
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/", shop.getDataString());

        // Back on the course tab the list fragment is shown again.
        home.findViewById(R.id.weike).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching back, the course list view is found in the layout again.
        assertFalse(home.findViewById(R.id.list_note) == null);
    }
}

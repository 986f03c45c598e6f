/*
 * Follows the path from MyInfoActivity through SettingActivity to PenNameModifyActivity.
 * Robolectric does not launch started activities, so each Intent is taken with
 * getNextStartedActivity and the next activity is built from it. The test checks the nickname and
 * the uid shown after sign-in, and that the new pen name is written to the Room pen table, keyed
 * by the pen's MAC, when back is pressed. It then drops the pen connection, waits for it to fall,
 * reconnects, and expects a fresh SettingActivity to show the stored name. PenManager is a
 * singleton, so its connection state carries from step to step.
 */
package com.zenvavia.aiwriter.user.setting;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.constants.PenConnectState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static void connectPen() {
        // connect returns before the link is up, so the helper waits until PenManager reports
        // CONNECTED.
        PenManager.getInstance().connect("TQL-01", MAC);
        TestServer.idleUntil(() -> PenManager.getInstance().getConnectState() == PenConnectState.CONNECTED);
    }

    @Test
    public void showsTheUserAndRenamesThePenWhoseNameShowsAfterAReconnect() {
        String uid = NotemoreFixture.signIn();
        // PenSimulator is reached statically, so it is reset before the one pen this test connects
        // to is added.
        PenSimulator.reset();
        PenSimulator.addPen(MAC);
        connectPen();

        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The expected nickname comes from what NotemoreFixture.signIn sets up; only the uid is
        // returned to the test.
        assertEquals("小笔", ((TextView) info.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(uid, ((TextView) info.findViewById(R.id.tv_userid)).getText().toString());

        info.findViewById(R.id.my_info_setting).performClick();
        Intent toSettings = shadowOf(info).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        settings.findViewById(R.id.ai_pen_name_layout).performClick();
        Intent toRename = shadowOf(settings).getNextStartedActivity();
        PenNameModifyActivity rename = Robolectric.buildActivity(PenNameModifyActivity.class, toRename).setup().get();
        ((EditText) rename.findViewById(R.id.edit_pen_name)).setText("我的笔");
        // Nothing is clicked to save: the name is stored on back press, and the pen table is read
        // right after without idling.
        rename.onBackPressed();
        assertEquals("我的笔", RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication())
                .penDao().getPenByMacAddress(MAC).getName());

        PenSimulator.dropConnection();
        // Waiting for the state to leave CONNECTED first keeps the reconnect's own wait from
        // passing at once on the old link.
        TestServer.idleUntil(() -> PenManager.getInstance().getConnectState() != PenConnectState.CONNECTED);
        connectPen();
        // Built with no Intent, so the name it shows must come from the stored pen after the
        // reconnect.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("我的笔", ((TextView) again.findViewById(R.id.ai_pen_name)).getText().toString());
    }
}

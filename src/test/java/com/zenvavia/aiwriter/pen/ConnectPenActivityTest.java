/*
 * Walks the pen-connect wizard, the pen status screen, the pen test screen and the home screen
 * against PenSimulator, checking what each screen shows and which pen PenManager ends up connected
 * to. setUp grants location and storage permissions, turns on GPS and Bluetooth, and resets the
 * simulator before every test; tearDown disconnects the pen. Pens are added to the simulator in a
 * fixed order, and the wizard's list rows follow that order, so tapPen's positions pick them.
 * Screens opened from another screen are built from the intent that screen started, and lifecycles
 * are stepped by hand to match what Android does when one screen covers another.
 */
package com.zenvavia.aiwriter.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.CourseFixture;
import com.zenvavia.aiwriter.activity.EditNoteActivity;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.menu.MenuConnectActionProvider;
import com.zenvavia.aiwriter.pen.activity.ConnectPenActivity;
import com.zenvavia.aiwriter.pen.activity.PenMainActivity;
import com.zenvavia.aiwriter.pen.activity.PenStatusActivity;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.constants.PenConnectState;
import com.zenvavia.lib.pen.ui.view.StrokeView;
import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.TestServer;

/**
 * The connect wizard and the status screen as a user meets them, with pens of the SDK stand-in
 * in range (one of which refuses), and the screens the wizard is opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectPenActivityTest {
  /**
   * Three pen addresses that differ only in the last byte; the names the screens show end with the
   * last two bytes, for example EE:01.
   */
  private static final String PEN_A = "AA:BB:CC:DD:EE:01";
  private static final String PEN_B = "AA:BB:CC:DD:EE:02";
  private static final String PEN_C = "AA:BB:CC:DD:EE:03";

  @BeforeClass public static void server() {
    TestServer.start();
  }

  @Before public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    // Granted before each test; the shadow application answers permission checks from this list.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    // Reset before each test, so every test adds its own pens.
    PenSimulator.reset();
  }

  @After public void tearDown() {
    // Disconnect and then idle, so whatever the disconnect queued on the main looper has run
    // before the next test starts.
    PenManager.getInstance().disconnect();
    idle();
  }

  private static void idle() {
    // Runs everything queued on the main looper up to now; needed after each click or pen event
    // whose results are posted rather than applied at once.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tapPen(ConnectPenActivity activity, int position) {
    RecyclerView list = activity.findViewById(R.id.pen_list);
    // Robolectric never lays views out by itself, and RecyclerView binds rows only during layout,
    // so without this 480×800 measure and layout findViewHolderForAdapterPosition would return
    // null.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test public void theWizardListsTwoPensFailsOnTheRefusingOneAndConnectsTheOther() {
    // The refusing pen is added first, so it is row 0 and PEN_A is row 1; PEN_C, added later,
    // becomes row 2.
    PenSimulator.addRefusingPen(PEN_B);
    PenSimulator.addPen(PEN_A);
    PenSimulator.setBattery(64);
    ConnectPenActivity activity = Robolectric.buildActivity(ConnectPenActivity.class).setup().get();
    // The toolbar's pen icon is subscribed to RxBus here, so the connect below must switch its
    // drawable to the connected-pen image.
    MenuConnectActionProvider menu = new MenuConnectActionProvider(activity);
    ImageView icon = (ImageView) menu.onCreateActionView();
    RxBus.get().register(menu);

    // btn_next leaves the intro and shows the scanned pen list.
    activity.findViewById(R.id.btn_next).performClick();
    idle();
    RecyclerView list = activity.findViewById(R.id.pen_list);
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(2, list.getAdapter().getItemCount());

    // Row 0 is the refusing pen, so the failure panel and hint 4 must show.
    tapPen(activity, 0);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_failed_layout).getVisibility());
    assertEquals(activity.getString(R.string.label_connect_pen_hint_4), text(activity, R.id.tv_hint));

    // Retry: back to the intro, then the list again (the scan fragment stays as it was)
    activity.findViewById(R.id.btn_reconnect).performClick();
    activity.findViewById(R.id.btn_next).performClick();
    idle();
    // Row 1 is PEN_A, which accepts, so the connected panel shows its name and address.
    tapPen(activity, 1);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pen_connect).getVisibility());
    assertEquals("示例笔-EE:01", text(activity, R.id.tv_pen_name));
    assertEquals(PEN_A, text(activity, R.id.tv_mac_address));
    assertEquals(R.drawable.weike_bluetooth_pen, shadowOf(icon.getDrawable()).getCreatedFromResId());
    RxBus.get().unregister(menu);

    // The status screen reads the live connection; its name label differs from the wizard's, and
    // the battery level comes from setBattery(64).
    PenStatusActivity status = Robolectric.buildActivity(PenStatusActivity.class).setup().get();
    assertEquals(View.VISIBLE, status.findViewById(R.id.ll_pen_isconnect).getVisibility());
    assertEquals("演示设备-EE:01", text(status, R.id.tv_name));
    assertEquals(PEN_A, text(status, R.id.tv_mac_address));
    assertEquals("64%", text(status, R.id.tv_battery_level));

    // Change pen: the old pen is not connected again behind the wizard, which connects the one picked
    PenSimulator.addPen(PEN_C);
    // btn_change_pen starts the wizard, which is built below from the intent the status screen
    // started.
    status.findViewById(R.id.btn_change_pen).performClick();
    ConnectPenActivity again = Robolectric.buildActivity(ConnectPenActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
    idle();
    // A wizard opened to change pens starts without the connected panel.
    assertEquals(View.GONE, again.findViewById(R.id.ll_pen_connect).getVisibility());
    again.findViewById(R.id.btn_next).performClick();
    idle();
    // Picking row 2 connects PEN_C, both on screen and in PenManager.
    tapPen(again, 2);
    assertEquals(PEN_C, text(again, R.id.tv_mac_address));
    assertEquals(PEN_C, PenManager.getInstance().getPenInfo().getMacAddress());
  }

  @Test public void thePenTestScreenDrawsAgainAfterTheWizardItOpened() {
    PenSimulator.addPen(PEN_A);
    ActivityController<PenMainActivity> screen = Robolectric.buildActivity(PenMainActivity.class).setup();
    // The connect button starts the wizard, and the test screen is then paused and stopped as it
    // would be beneath it.
    screen.get().findViewById(R.id.btn_connect).performClick();
    screen.pause().stop();
    ActivityController<ConnectPenActivity> wizard = Robolectric.buildActivity(ConnectPenActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
    wizard.get().findViewById(R.id.btn_next).performClick();
    idle();
    // PEN_A is the only pen here, so it is row 0.
    tapPen(wizard.get(), 0);
    // Back on the connected step lets the pen go, and it stays gone while the wizard is open
    wizard.get().onBackPressed();
    idle();
    assertEquals(PenConnectState.DISCONNECTED, PenManager.getInstance().getConnectState());
    wizard.get().onBackPressed();
    wizard.get().onBackPressed();
    // Closing the wizard looks for the last pen again
    wizard.pause();
    // Same order as Android uses when a covering screen closes: the wizard pauses, the test screen
    // restarts and resumes, then the wizard stops and is destroyed; the reconnect is checked only
    // after idle.
    screen.restart().resume();
    wizard.stop().destroy();
    idle();
    assertEquals(PenConnectState.CONNECTED, PenManager.getInstance().getConnectState());
    // A pen-down at (20, 30) and a pen-up at (40, 50) on page 1 form one stroke, so the test
    // screen's board holds exactly one page.
    PenSimulator.writeDot(20, 30, 1, Dot.DotType.PEN_DOWN);
    PenSimulator.writeDot(40, 50, 1, Dot.DotType.PEN_UP);
    idle();
    assertEquals(1, screen.get().<StrokeView>findViewById(R.id.stroke_view).getPageMap().size());
    // Its connect button with the pen remembered and still connected
    screen.get().findViewById(R.id.btn_connect).performClick();
    // Pressing connect while the remembered pen is connected must leave it connected.
    idle();
    assertEquals(PenConnectState.CONNECTED, PenManager.getInstance().getConnectState());
  }

  @Test public void theFirstDotAfterConnectingFromTheCourseTabOpensTheEditorWithIt() {
    // The returned uid later prefixes the note folder's name.
    String uid = CourseFixture.signIn("小笔");
    ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
    // Home is stopped, as it would be behind the wizard.
    home.pause().stop();
    PenSimulator.addPen(PEN_A);
    ConnectPenActivity wizard = Robolectric.buildActivity(ConnectPenActivity.class).setup().get();
    wizard.findViewById(R.id.btn_next).performClick();
    idle();
    tapPen(wizard, 0);
    // Only the pen-down is written before checking, because that first dot alone must start
    // EditNoteActivity.
    PenSimulator.writeDot(20, 30, 1, Dot.DotType.PEN_DOWN);
    idle();
    // The editor is built from the intent the wizard started and only then receives the pen-up, so
    // the stroke begun before it opened still lands on one page.
    EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, shadowOf(wizard).getNextStartedActivity()).setup().get();
    idle();
    PenSimulator.writeDot(40, 50, 1, Dot.DotType.PEN_UP);
    idle();
    assertEquals(1, editor.<StrokeView>findViewById(R.id.stroke_view).getPageMap().size());
    // The editor's model folder for "n" is named after the signed-in user, starting with the uid
    // and a dash.
    assertTrue(PenCacheManager.getInstance().getModelFolder("n").getName().startsWith(uid + "-"));
  }

}

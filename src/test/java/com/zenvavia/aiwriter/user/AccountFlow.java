/*
 * Drives the app's account screens under Robolectric as a user would, then reads back what they
 * left behind: the server's account rows, the Room user table, logged SMS messages and toasts.
 * Every screen opened through open goes into one static list, and closeAll must empty it after
 * each test. next, smsCode and awaitToast each wait through TestServer.idleUntil until their
 * result appears. signIn chains the steps: it registers on the server, fills the password screen,
 * waits for MainActivity and returns the single stored user.
 */
package com.zenvavia.aiwriter.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account screens as a user takes them, shared by the account tests. */
public final class AccountFlow {

    /**
     * Shared by every test in the JVM; it only shrinks in closeAll, so a test that skips closeAll
     * leaves its screens open until a later call.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The screen class comes from the intent's component, so the intent must be explicit; a
        // null component fails here with a NullPointerException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens a test opened, so none stays subscribed to app-wide events. */
    static void closeAll() {
        // Pauses, stops, then destroys each screen, in lifecycle order; clearing afterwards makes
        // a second call do nothing.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    /** Waits for the screen to start another one and checks which. */
    static Intent next(Activity from, Class<?> expected) {
        final Intent[] found = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes what it returns and a second call would miss it.
        TestServer.idleUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestServer.idleUntil(() -> true);
    }

    /**
     * setText still fires the field's text watchers, so screens that format or act on input react
     * as if it were typed.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The code the SMS service sent to the phone last (its log is the phone's inbox). */
    static String smsCode(String phone) {
        TestServer.idleUntil(() -> lastSms(phone) != null);
        String sms = lastSms(phone);
        // The code is the message's last four characters, so a message ending in 4821 yields 4821.
        return sms.substring(sms.length() - 4);
    }

    private static String lastSms(String phone) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            // The colon ends the prefix, so a message to a longer number that starts with these
            // digits is not taken; each later match replaces the earlier one, leaving the newest.
            if (item.msg.startsWith("SMS to +86 " + phone + ":")) last = item.msg;
        }
        return last;
    }

    /** Text of the app's latest toast (its own toast layouts). */
    static void awaitToast(String text) {
        // Waits until the latest toast has exactly this text; an older toast with the same text,
        // still the latest, satisfies it at once.
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null && text.equals(toastText()));
    }

    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        View view = toast.getView();
        TextView text = view.findViewById(R.id.tv_toast);
        // Reads the app's own toast layout first and falls back to the message id; if neither view
        // exists the next line throws.
        if (text == null) text = view.findViewById(R.id.message);
        return text.getText().toString();
    }

    static UserEntity storedUser(Activity activity) {
        List<UserEntity> users = RoomAiWriterDatabase.getInstance(activity).userDao().getAll();
        // Fails unless exactly one user row exists, so the previous user must be logged out before
        // another signs in.
        assertEquals(1, users.size());
        return users.get(0);
    }

    /** Registers the phone on the server and signs in with it on the password screen. */
    static UserEntity signIn(String phone, String password) throws ClassNotFoundException {
        // Creates the account through the API and blocks until the reply, so the UI login below
        // finds it.
        com.zenvavia.aiwriter.api.RetrofitFactory.getApiService().register(phone, password).blockingFirst();
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        type(login, R.id.edit_telphone, phone);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        next(login, com.zenvavia.aiwriter.activity.MainActivity.class);
        return storedUser(login);
    }

    /** The server's account of the phone. */
    static stubserver.AccountRoutes.Account account(String phone) {
        // Scans every stored account and returns the first whose name is the phone, or null when
        // none matches.
        return TestServer.server().store.<stubserver.AccountRoutes.Account>table(stubserver.AccountRoutes.ACCOUNTS).values().stream()
                .filter(a -> phone.equals(a.name)).findFirst().orElse(null);
    }
}

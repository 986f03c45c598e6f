/*
 * Checks three start-up paths of MainActivity against the stub server, which is started once for
 * the class: no stored user, a user whose token the server issued, and a user whose token it never
 * issued. Users are written straight into the Room user table by storeUser. Each outcome is read
 * from the activity's finishing flag, from the next started intent (through nextScreen), and from
 * UserStore after the main looper is advanced past the delayed token refresh. The token checks
 * wait with TestServer.idleUntil, because the refresh result is not yet there when the looper
 * alone has been advanced.
 */
package com.zenvavia.aiwriter;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts; with no user it sends the user to password login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * JUnit makes a new instance for every test, so this initialiser reads the application
     * Robolectric set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets only uid and token; the other user fields keep their defaults.
     */
    private UserEntity storeUser(String uid, String token) {
        UserEntity user = new UserEntity();
        user.setUid(uid);
        user.setAccessToken(token);
        RoomAiWriterDatabase.getInstance(app).userDao().insert(user);
        return user;
    }

    /** The next screen the app started, past the permission request's bridge (started from its own thread). */
    private Intent nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips intents whose class lives in the permission library's package. A null intent ends
        // the loop and is returned as it is.
        while (next != null && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission.")) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void firstStartOpensPasswordLoginAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start, so that finishing and the next started screen can be
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        Intent next = nextScreen();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.edit_telphone));
        assertTrue(login.findViewById(R.id.edit_password) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
        // Nobody is signed in, so the server gave no OSS paths and the defaults stand.
        assertEquals("aiwrite", AppPrefs.INSTANCE.getOssBucket());
    }

    @Test
    public void signedInUserStaysAndGetsAFreshToken() {
        // The token is issued by the stub server itself, unlike the unknown token in
        // staleTokenSignsTheUserOut.
        String oldToken = TestServer.server().store.issueToken("501");
        storeUser("501", oldToken);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // A signed-in start opens no further screen, apart from the permission bridge that
        // nextScreen skips.
        assertNull(nextScreen());

        // The token refresh runs 5 s after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The wait ends as soon as UserStore holds any token other than the old one.
        TestServer.idleUntil(() -> !oldToken.equals(UserStore.INSTANCE.getAccessToken()));
        String newToken = UserStore.INSTANCE.getAccessToken();
        // Rules out a refresh that left an empty token in place of the old one.
        assertNotEquals("", newToken);
        assertEquals("501", UserStore.INSTANCE.getUid());
    }

    @Test
    public void staleTokenSignsTheUserOut() {
        // The server never issued this token, so the delayed refresh is refused.
        storeUser("502", "token-the-server-never-issued");

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Signing out shows up as the user table becoming empty, so the test waits on that.
        TestServer.idleUntil(() -> RoomAiWriterDatabase.getInstance(app).userDao().getAll().isEmpty());

        // The login screen has been started only by the time the sign-out is complete.
        Intent next = nextScreen();
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Takes each way into an account through the real screens, against the replacement server. These
 * are phone registration followed by a password login, SMS-code login from the launcher screen,
 * and WeChat login that first forces phone binding. Further tests type codes straight into the
 * verify screens, check for dialogs left after failures, and check the password screen's
 * validation messages. Each success checks both the server's account row and the single user row
 * the app stores. The server starts once per class; after every test all screens are destroyed and
 * the WeChat account is cleared.
 */
package com.zenvavia.aiwriter.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.zenvavia.aiwriter.LoginActivity;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.activity.NoteListActivity;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.room.bean.UserEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.sharesdk.wechat.friends.Wechat;
import stubserver.AccountRoutes;
import stubserver.StubServer;
import stubserver.TestServer;

import static com.zenvavia.aiwriter.user.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, password, SMS-code and WeChat logins against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void close() {
        closeAll();
        // With no WeChat account set, tapping WeChat ends in the client-not-installed toast, which
        // the dialog test depends on.
        Wechat.setAccount(null, null, null);
    }

    @Test
    public void registerAPhoneThenLogInWithItsPassword() throws Exception {
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.register);
        WeikeRegisterActivity register = open(next(login, WeikeRegisterActivity.class));
        type(register, R.id.edit_telphone, "13811112222");
        // Typing the eleven digits makes the field regroup them as 3-4-4 and enables the next
        // button.
        assertEquals("138 1111 2222", ((TextView) register.findViewById(R.id.edit_telphone)).getText().toString());
        assertTrue(register.findViewById(R.id.btn_next).isEnabled());
        click(register, R.id.btn_next);
        WeikeVerifyRegisterActivity verify = open(next(register, WeikeVerifyRegisterActivity.class));
        // No click follows: typing the full code is enough to move on to the password screen.
        type(verify, R.id.edit_text_view, smsCode("13811112222"));
        WeikeRegisterMainActivity password = open(next(verify, WeikeRegisterMainActivity.class));
        type(password, R.id.edit_password, "secret-1");
        type(password, R.id.confirm_password, "secret-1");
        click(password, R.id.finish_button);
        next(password, MainActivity.class);
        // The password reached the server's account row, and the app stored the new user with the
        // phone as its name.
        assertEquals("secret-1", account("13811112222").password);
        assertEquals("13811112222", storedUser(password).getName());

        PhoneLoginActivity again = open(PhoneLoginActivity.class);
        type(again, R.id.edit_telphone, "13811112222");
        type(again, R.id.edit_password, "secret-1");
        click(again, R.id.btn_login);
        next(again, MainActivity.class);
        UserEntity user = storedUser(again);
        // The second login must store the server's uid and a non-empty access token.
        assertEquals(account("13811112222").uid, user.getUid());
        assertTrue(user.getAccessToken().length() > 0);
    }

    @Test
    public void logInBySmsCodeFromTheNoteLauncherEntry() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> entries = new ArrayList<>();
        // Collects every launcher activity of the app's own package; the set comparison ignores
        // order.
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(entry.activityInfo.name);
        }
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), LoginActivity.class.getName())), new HashSet<>(entries));
        LoginActivity start = open(launcher.setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName()));
        // Waits past the launcher screen's timer; the assertion below shows the timer's firing
        // starts no screen on its own.
        Thread.sleep(1700);
        TestServer.idleUntil(() -> true);
        assertNull("the timer opens nothing without a tap", shadowOf(start).getNextStartedActivity());
        click(start, R.id.btn_login_tel);
        PhoneInputActivity input = open(next(start, PhoneInputActivity.class));
        type(input, R.id.edit_telphone, "13922223333");
        click(input, R.id.btn_next);
        VerifyCodeActivity verify = open(next(input, VerifyCodeActivity.class));
        // Picks a code that is surely wrong: 0001 if the real code is 0000, otherwise 0000.
        type(verify, R.id.edit_text_view, "0000".equals(smsCode("13922223333")) ? "0001" : "0000");
        awaitToast("验证码错误，请重新输入！");
        // Typing the right code over the wrong one logs in with no further tap.
        type(verify, R.id.edit_text_view, smsCode("13922223333"));
        // A successful SMS login lands on the note list, not on MainActivity as the password login
        // does.
        next(start, NoteListActivity.class);
        UserEntity user = storedUser(start);
        assertEquals("13922223333", user.getName());
        assertEquals(account("13922223333").uid, user.getUid());
    }

    @Test
    public void weChatLoginOfAnUnboundAccountLeadsToBinding() throws Exception {
        // Gives the WeChat login the open id wx-open-1, which the bind intent and the server row
        // are checked against below.
        Wechat.setAccount("wx-open-1", "wx-union-1", "Wei");
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.weixin);
        Intent bind = next(login, WeikeBindActivity.class);
        // The bind intent carries the open id under the key 111.
        assertEquals("wx-open-1", bind.getStringExtra("111"));
        WeikeBindActivity bindScreen = open(bind);
        type(bindScreen, R.id.edit_telphone, "13733334444");
        click(bindScreen, R.id.btn_next);
        WeikeVerifyBindActivity verify = open(next(bindScreen, WeikeVerifyBindActivity.class));
        type(verify, R.id.edit_text_view, smsCode("13733334444"));
        WeikeRegisterMainActivity password = open(next(verify, WeikeRegisterMainActivity.class));
        type(password, R.id.edit_password, "wx-pw");
        type(password, R.id.confirm_password, "wx-pw");
        click(password, R.id.finish_button);
        next(password, MainActivity.class);
        // Binding stored the open id on the new phone account, so the second WeChat tap below goes
        // straight to MainActivity.
        assertEquals("wx-open-1", account("13733334444").openId);

        PhoneLoginActivity again = open(PhoneLoginActivity.class);
        click(again, R.id.weixin);
        next(again, MainActivity.class);
        assertEquals("13733334444", storedUser(again).getName());
    }

    @Test
    public void aListedNumberIsCheckedBySmsLikeAnyOther() throws Exception {
        // Opens the code screen directly, with the phone in the login_phone extra, skipping the
        // phone-input screen.
        VerifyCodeActivity verify = open(new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class)
                .putExtra("login_phone", "12312341231"));
        type(verify, R.id.edit_text_view, "1234");
        awaitToast("验证码错误，请重新输入！");
        assertNull(shadowOf(verify).getNextStartedActivity());
        WeikeVerifyRegisterActivity register = open(new Intent(RuntimeEnvironment.getApplication(),
                WeikeVerifyRegisterActivity.class).putExtra("login_phone", "12312341232"));
        // Counts toasts first: this screen's error may match a toast already shown, so only a rise
        // in the count proves a new one appeared.
        int toasts = ShadowToast.shownToastCount();
        type(register, R.id.edit_text_view, "1234");
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // A wrong code on either screen must leave the user where they are.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void noLoadingDialogStaysAfterNoWeChatClientNoAnswerOrAWeChatLogin() throws Exception {
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.weixin);
        awaitToast(login.getString(R.string.WechatClientNotExistException));
        assertNoDialogShows();
        LoginActivity start = open(LoginActivity.class);
        click(start, R.id.btn_login_wechat);
        // The first toast came from the password screen, so a count of two means the launcher
        // screen's WeChat tap showed one too.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertNoDialogShows();

        StubServer server = TestServer.server();
        // Replaces the password-login route with an empty 502 reply, so the request fails on the
        // server side.
        server.raw("loginByPassword", req -> new StubServer.Reply(502, "text/plain", new byte[0]));
        try {
            type(login, R.id.edit_telphone, "13611112222");
            type(login, R.id.edit_password, "pw");
            click(login, R.id.btn_login);
            // The loading dialog shown for the request must close even though the reply was an
            // error.
            TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Registering the account routes again restores the normal password-login handler,
            // even if the steps above throw.
            new AccountRoutes().register(server);
        }

        // Creates an account already bound to these WeChat ids, so the next WeChat tap logs in at
        // once.
        RetrofitFactory.getApiService().bindRegister(0, "wx-open-2", "wx-union-2", "13644445555", "pw").blockingFirst();
        Wechat.setAccount("wx-open-2", "wx-union-2", "Wei");
        click(start, R.id.btn_login_wechat);
        next(start, NoteListActivity.class);
        assertNoDialogShows();
    }

    private static void assertNoDialogShows() {
        // Checks every dialog shown during the test, not just the latest, so none may still be up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyPhoneWrongPasswordAndUnknownPhoneGetTheScreensMessages() throws Exception {
        RetrofitFactory.getApiService().register("13611110000", "right").blockingFirst();
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        // Empty phone: the message appears without a server call, so toastText can be read at
        // once.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.user_name_input), toastText());
        type(login, R.id.edit_telphone, "13611110000");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pass_input), toastText());
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password and an unknown phone each get their own message after the server
        // replies, hence awaitToast.
        awaitToast(login.getString(R.string.user_name_or_pass_error));
        type(login, R.id.edit_telphone, "13611119999");
        click(login, R.id.btn_login);
        awaitToast(login.getString(R.string.user_is_not_exist));
        // None of the four failures may leave the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

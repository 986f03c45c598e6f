/*
 * Runs the account settings screens against the replacement server: resetting a forgotten
 * password, changing a password, moving an account to a new phone, and logging out from both
 * settings screens. Steps guarded by a code read the SMS code from the log. Success is judged by
 * the server's account rows and the Room tables, not by the screens. The last test holds the
 * server's note map locked while logging out, so the note list's reply comes back only after the
 * logout.
 */
package com.zenvavia.aiwriter.user;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.NoteListActivity;
import com.zenvavia.aiwriter.api.NoteApi;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.NoteEntity;
import com.zenvavia.aiwriter.user.setting.SettingActivity;
import com.zenvavia.aiwriter.user.setting.WeikeChangePasswordActivity;
import com.zenvavia.aiwriter.user.setting.WeikeChangePhoneStepOneActivity;
import com.zenvavia.aiwriter.user.setting.WeikeChangePhoneStepTwoActivity;
import com.zenvavia.aiwriter.user.setting.WeikeForgetPasswordActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSettingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.TestServer;

import static com.zenvavia.aiwriter.user.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password, change password, change phone and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void forgottenPasswordIsReplacedOnTheServer() throws Exception {
        // Registers through the API only, so the user stays signed out, as when a password is
        // forgotten.
        RetrofitFactory.getApiService().register("13655556666", "old-pw").blockingFirst();
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.forgetPwd);
        WeikeForgetPasswordActivity forget = open(next(login, WeikeForgetPasswordActivity.class));
        type(forget, R.id.edit_telphone, "13655556666");
        // Asks the server to send the code before it is read from the log.
        click(forget, R.id.button_yanzhengma);
        type(forget, R.id.edit_yanzhengma, smsCode("13655556666"));
        type(forget, R.id.edit_password, "new-pw");
        type(forget, R.id.confirm_password, "new-pw");
        click(forget, R.id.finish_button);
        // The screen finishing marks the reset as done.
        TestServer.idleUntil(forget::isFinishing);
        assertEquals("new-pw", account("13655556666").password);
    }

    @Test
    public void changePasswordReachesTheServer() throws Exception {
        signIn("13577778888", "pw-1");
        WeikeSettingActivity setting = open(WeikeSettingActivity.class);
        click(setting, R.id.changepwd);
        WeikeChangePasswordActivity change = open(next(setting, WeikeChangePasswordActivity.class));
        // The phone field is filled in from the signed-in user.
        assertEquals("13577778888", ((TextView) change.findViewById(R.id.edit_telphone)).getText().toString());
        click(change, R.id.button_yanzhengma);
        type(change, R.id.edit_yanzhengma, smsCode("13577778888"));
        type(change, R.id.edit_password, "pw-2");
        type(change, R.id.confirm_password, "pw-2");
        click(change, R.id.finish_button);
        TestServer.idleUntil(change::isFinishing);
        assertEquals("pw-2", account("13577778888").password);
    }

    @Test
    public void changePhoneMovesTheAccountAndSignsOut() throws Exception {
        signIn("13466667777", "pw");
        WeikeSettingActivity setting = open(WeikeSettingActivity.class);
        click(setting, R.id.changephone);
        WeikeChangePhoneStepOneActivity one = open(next(setting, WeikeChangePhoneStepOneActivity.class));
        type(one, R.id.check_password, "not-it");
        click(one, R.id.next_button);
        // A wrong current password stops at step one with an error toast.
        awaitToast(one.getString(R.string.user_pass_error));
        type(one, R.id.check_password, "pw");
        click(one, R.id.next_button);
        WeikeChangePhoneStepTwoActivity two = open(next(one, WeikeChangePhoneStepTwoActivity.class));
        type(two, R.id.edit_telphone, "13466668888");
        click(two, R.id.button_yanzhengma);
        type(two, R.id.edit_yanzhengma, smsCode("13466668888"));
        // The number changes after the code went to 13466668888; the checks below require the
        // account to move to the number the code was sent to, not the one typed last.
        type(two, R.id.edit_telphone, "13466669999");
        click(two, R.id.finish_button);
        next(two, PhoneLoginActivity.class);
        assertNull(account("13466667777"));
        assertNotNull(account("13466668888"));
        assertNull(account("13466669999"));
        // Changing the phone also signs out: the app's user table is emptied and the login screen
        // opens.
        assertTrue(RoomAiWriterDatabase.getInstance(two).userDao().getAll().isEmpty());
    }

    @Test
    public void logOutClearsTheUserAndNotes() throws Exception {
        // Both settings screens share the log-out pop-up but use different ids for the row that
        // opens it.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(WeikeSettingActivity.class, SettingActivity.class)) {
            // signIn requires exactly one stored user, so the second pass also proves the first
            // log-out emptied the table.
            signIn("13100001111", "pw");
            RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            db.noteDao().insert(new NoteEntity("note-1"));
            android.app.Activity settings = open(screen);
            click(settings, screen == SettingActivity.class ? R.id.logout_layout : R.id.logout_button);
            Dialog pop = ShadowDialog.getLatestDialog();
            // The log-out happens only after this confirming tap in the pop-up.
            pop.findViewById(R.id.pop_logout).performClick();
            next(settings, PhoneLoginActivity.class);
            assertTrue(db.userDao().getAll().isEmpty());
            // Logging out clears the notes as well as the user.
            assertTrue(db.noteDao().getNotes().isEmpty());
        }
    }

    @Test
    public void notesArrivingAfterLogOutDoNotReachTheNextUsersList() throws Exception {
        NotemoreFixture.freshViewModels();
        AppPrefs.INSTANCE.setNewUserGuideShown(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uid = NotemoreFixture.signIn();
        for (String id : new String[]{"_a1", "_a2"}) NoteApi.Companion.create().createNote(new NoteEntity(id)).blockingFirst();
        // The server's note map for this uid also serves as the lock below.
        Object notesOnServer = TestServer.server().store.<Map<String, Object>>table("notes").get(uid);
        SettingActivity settings;
        // A slow network: the server answers the list's first page after the user has logged out.
        synchronized (notesOnServer) {
            open(NoteListActivity.class);
            settings = open(SettingActivity.class);
            click(settings, R.id.logout_layout);
            ShadowDialog.getLatestDialog().findViewById(R.id.pop_logout).performClick();
        }
        next(settings, PhoneLoginActivity.class);
        // Gives the held-back answer time to arrive at the signed-out app.
        TestServer.idleFor(500);
        NotemoreFixture.signIn();
        RecyclerView rows = open(NoteListActivity.class).findViewById(R.id.list_note);
        TestServer.idleFor(1000);
        // The list of the user signed in afterwards must show no rows.
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}

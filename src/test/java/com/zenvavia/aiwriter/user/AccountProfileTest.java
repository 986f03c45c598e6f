/*
 * Signs in through the UI and then edits the profile: name and school on the edit screen, region
 * through a three-wheel picker dialog, and the portrait through a faked camera result. Each value
 * is checked on the server's account row and in the stored user row. The portrait is followed
 * further, as the JPEG the server holds and as the pixels shown on a reopened profile and on the
 * main screen's me tab. The two feedback screens are checked by the entries they leave in the
 * server's feedback table. The help screen is checked by the URL it passes to the web screen and
 * that screen loads.
 */
package com.zenvavia.aiwriter.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavia.aiwriter.AppPrefs;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.MainActivity;
import com.zenvavia.aiwriter.regionpicker.LoopView;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.user.setting.FeedBackActivity;
import com.zenvavia.aiwriter.user.setting.WeikeHelpActivity;
import com.zenvavia.aiwriter.user.setting.WeikeMyInfoActivity;
import com.zenvavia.aiwriter.user.setting.WeikeMyInfoEditActivity;
import com.zenvavia.aiwriter.user.setting.WeikeSuggestActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ObjectStore;
import stubserver.TestServer;

import static com.zenvavia.aiwriter.user.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile edits (the new portrait shows on the profile and the "me" tab), both feedback screens and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @After
    public void close() {
        closeAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileEditsReachTheServerAndTheUserRow() throws Exception {
        signIn("13355554444", "pw");
        WeikeMyInfoActivity info = open(WeikeMyInfoActivity.class);
        TextView account = info.findViewById(R.id.user_account);
        // The profile loads the account asynchronously, so its rows are not read until the phone
        // shows.
        TestServer.idleUntil(() -> "13355554444".contentEquals(account.getText()));

        click(info, R.id.label_name);
        WeikeMyInfoEditActivity name = open(next(info, WeikeMyInfoEditActivity.class));
        type(name, R.id.edit_text_name, "小明");
        click(name, R.id.finish_button);
        // The edit screen finishing marks the save as done, so the server row and user row are
        // read only then.
        TestServer.idleUntil(name::isFinishing);
        assertEquals("小明", account("13355554444").nickName);
        assertEquals("小明", storedUser(info).getNickName());

        click(info, R.id.label_school);
        WeikeMyInfoEditActivity school = open(next(info, WeikeMyInfoEditActivity.class));
        type(school, R.id.edit_text_school, "第一中学");
        click(school, R.id.finish_button);
        TestServer.idleUntil(school::isFinishing);
        assertEquals("第一中学", account("13355554444").schoolName);
        assertEquals("第一中学", storedUser(info).getSchoolName());

        click(info, R.id.label_region);
        // The region row opens a dialog with three wheels; setting their items and tapping finish
        // picks a province, a city and a county.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LoopView) picker.findViewById(R.id.loop_view1)).setCurrentItem(3);
        ((LoopView) picker.findViewById(R.id.loop_view2)).setCurrentItem(2);
        ((LoopView) picker.findViewById(R.id.loop_view3)).setCurrentItem(2);
        picker.findViewById(R.id.tx_finish).performClick();
        // Waits for the server's county id; the label and the province id are then checked against
        // the same pick.
        TestServer.idleUntil(() -> "440304".equals(account("13355554444").countyId));
        assertEquals("广东省-深圳市-福田区", ((TextView) info.findViewById(R.id.user_region)).getText().toString());
        assertEquals("440000", account("13355554444").provId);

        // Granted ahead of time so the portrait dialog's camera button starts the capture
        // directly.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(info, R.id.label_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // Returns the photo the way a camera thumbnail comes back: a bitmap under the data extra.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Read before the upload only for its uid, from which the portrait URL is built.
        UserEntity user = storedUser(info);
        TestServer.idleUntil(() -> storedUser(info).getPortraitUrl() != null);
        assertEquals(TestServer.server().url() + "headimgs/" + user.getUid() + ".jpg", storedUser(info).getPortraitUrl());
        byte[] stored = ObjectStore.get(TestServer.server().store, account("13355554444").portraitUrl).data;
        // The first two bytes match the JPEG start-of-image marker, so the server holds an encoded
        // JPEG.
        assertEquals((byte) 0xff, stored[0]);
        assertEquals((byte) 0xd8, stored[1]);

        // The portrait shows in the profile opened again and on the "me" tab.
        assertShowsPhoto(open(WeikeMyInfoActivity.class).findViewById(R.id.user_icon));
        // Marks the new-user guide as shown before MainActivity opens.
        AppPrefs.INSTANCE.setNewUserGuideShown(true);
        MainActivity home = open(MainActivity.class);
        click(home, R.id.my_cener);
        assertShowsPhoto(home.findViewById(R.id.user_imageView));
    }

    private static void assertShowsPhoto(ImageView view) {
        TestServer.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) != 0, 20);
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        // The fill was 0xff3366cc, which is red 51 and blue 204; the limits of blue above 170 and
        // red below 90 allow for JPEG and scaling drift.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 170 && Color.red(pixel) < 90);
    }

    @Test
    public void bothFeedbackScreensDeliverTheirText() throws Exception {
        signIn("13244445555", "pw");
        FeedBackActivity feedback = open(FeedBackActivity.class);
        type(feedback, R.id.editText_feedback, "笔迹有时断开");
        type(feedback, R.id.edit_telphone, "13244445555");
        // The feedback screen sends from its menu item, not from a button.
        shadowOf(feedback).clickMenuItem(R.id.menu_feed_back);
        // Runs main-looper tasks due within the next second, which covers anything the send posts
        // with a delay.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TestServer.idleUntil(() -> feedbackWith("笔迹有时断开") != null);
        // The contact is stored as the phone field formatted it, with spaces.
        assertEquals("132 4444 5555", feedbackWith("笔迹有时断开").get("contact"));

        WeikeSuggestActivity suggest = open(WeikeSuggestActivity.class);
        type(suggest, R.id.suggest, "希望增加科目");
        click(suggest, R.id.finish_button);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TestServer.idleUntil(() -> feedbackWith("希望增加科目") != null);
        // The suggestion screen attaches the signed-in user's uid.
        assertEquals(account("13244445555").uid, feedbackWith("希望增加科目").get("uId"));
    }

    @Test
    public void helpLinkOpensTheWebScreenWithItsUrl() throws Exception {
        WeikeHelpActivity help = open(WeikeHelpActivity.class);
        click(help, R.id.usehelpvideo);
        Intent web = next(help, CommonWebviewActivity.class);
        // The link goes to the web screen in the url_key extra and must be the URL its WebView
        // loads.
        assertEquals("https://www.vendor.example/web/helpvideo.html", web.getStringExtra("url_key"));
        CommonWebviewActivity page = open(web);
        assertEquals("https://www.vendor.example/web/helpvideo.html",
                shadowOf((WebView) page.findViewById(R.id.h5_webview)).getLastLoadedUrl());
    }

    private static Map<String, String> feedbackWith(String opinion) {
        // Returns the first feedback entry with this opinion text, or null while none has arrived.
        for (Map<String, String> item : TestServer.server().store.<Map<String, String>>table(AccountRoutes.FEEDBACK).values()) {
            if (opinion.equals(item.get("opinion"))) return item;
        }
        return null;
    }
}

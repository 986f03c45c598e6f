package com.zenvavia.aiwriter.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.lib.pen.model.PenDot;
import com.zenvavia.lib.pen.model.PenStroke;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: the share sheet's plain save turns the strokes of every page into one playable MP4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoShareHelperTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The device's media store, which takes the saved video's path (Robolectric's own refuses _data). */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        MediaStoreProvider.inserted.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaStoreProvider.class));
    }

    private static ArrayList<PenStroke> strokes(int pages, int points) {
        ArrayList<PenStroke> list = new ArrayList<>();
        for (int page = 0; page < pages; page++) {
            PenStroke stroke = new PenStroke();
            stroke.setPage(page);
            for (int i = 0; i < points; i++) {
                PenDot dot = new PenDot();
                dot.setX(100 + i * 40);
                dot.setY(200 + page * 100 + i * 10);
                dot.setF(0.5f);
                stroke.getList().add(dot);
            }
            list.add(stroke);
        }
        return list;
    }

    private static String latestToast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Saves the strokes through the share sheet; returns the saved video's duration in seconds. */
    private static double saveVideo(ArrayList<PenStroke> strokes) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShareHelper.showSharePopup(activity, strokes, true, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "aiwirtetemp");
        long before = System.currentTimeMillis();
        ShadowToast.reset();
        sheet.findViewById(R.id.share_normal_video).performClick();
        long end = System.currentTimeMillis() + 120_000;
        while (!"视频保存成功".equals(latestToast())) {
            assertTrue("saved in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        File video = null;
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith("-temp.mp4") && f.lastModified() >= before - 1000) video = f;
        }
        assertTrue("joined video written", video != null && video.length() > 0);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        assertEquals(0, probe.waitFor());
        assertEquals(video.getAbsolutePath(),
                MediaStoreProvider.inserted.get(MediaStoreProvider.inserted.size() - 1).getAsString(MediaStore.Video.Media.DATA));
        video.delete();
        return Double.parseDouble(out.trim());
    }

    @Test
    public void plainSaveWritesOneVideoOfAllPagesThatGrowsWithTheStrokes() throws Exception {
        double shortVideo = saveVideo(strokes(2, 5));
        double longVideo = saveVideo(strokes(2, 25));
        assertTrue("two pages of hold frames at least: " + shortVideo, shortVideo >= 1.8);
        assertTrue(longVideo + " > " + shortVideo, longVideo > shortVideo + 3);
    }
}

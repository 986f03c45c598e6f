/*
 * Drives VideoShareHelper's share sheet under Robolectric with native graphics, then checks the
 * MP4 it writes using the ffprobe and ffmpeg command-line tools, which must be on the path.
 * saveVideo is the shared path: it opens the sheet for a stroke list and clicks one save button.
 * It then idles the main looper until the success toast appears, finds the new file, and measures
 * the file's length and last frame. strokes builds the synthetic input, one stroke per page, and
 * latestToast reads the app's custom toast view rather than a plain toast text.
 */
package com.zenvavia.aiwriter.media;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.activity.RecordCourseTest;
import com.zenvavia.lib.pen.model.PenDot;
import com.zenvavia.lib.pen.model.PenStroke;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet's saves turn the strokes of every page into one playable MP4 of ink on a white page, kept in the media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoShareHelperTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before the first activity is built.
        TestServer.start();
    }

    /**
     * One stroke per page, each with points dots on a rising diagonal: x = 100 + 40i, y = 200 +
     * 100·page + 10i, all at force 0.5. So page 1, dot 2 sits at (180, 320), and more points make
     * a longer stroke to draw.
     */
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
        // Null when no toast has been shown since the last reset, or when the toast has no custom
        // view; otherwise the text of its tv_toast label.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Saves the strokes through the share sheet's button; returns the video's seconds and its last frame's white and ink shares. */
    private static double[] saveVideo(ArrayList<PenStroke> strokes, int button) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShareHelper.showSharePopup(activity, strokes, true, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "aiwirtetemp");
        // Files modified more than a second before this moment belong to earlier saves and are
        // skipped when the folder is searched below.
        long before = System.currentTimeMillis();
        // Clearing toasts first keeps a success toast left from an earlier save from ending the
        // wait at once.
        ShadowToast.reset();
        sheet.findViewById(button).performClick();
        long end = System.currentTimeMillis() + 120_000;
        // Polls for the success toast, idling the main looper each round so the save's posted
        // callbacks run, and fails once two minutes have passed.
        while (!"视频保存成功".equals(latestToast())) {
            assertTrue("saved in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        File video = null;
        // If several fresh files end in temp.mp4, the last one listed wins.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith("temp.mp4") && f.lastModified() >= before - 1000) video = f;
        }
        assertTrue("joined video written", video != null && video.length() > 0);
        // ffprobe prints only the container duration in seconds, on one line; errors are merged
        // into the same stream, so a failure shows up in place of that number and in the exit
        // code.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        assertEquals(0, probe.waitFor());
        RecordCourseTest.assertInAlbum(video.getPath());
        // The last frame in grey levels: the share of white page and of ink.
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-sseof", "-0.3", "-i", video.getAbsolutePath(),
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        // Seeks to 0.3 s before the end and writes one frame as raw 8-bit grey to stdout, one byte
        // per pixel.
        byte[] grey = frame.getInputStream().readAllBytes();
        int white = 0, ink = 0, pixels = grey.length;
        for (byte b : grey) {
            // Bytes above 230 count as white page and bytes below 80 as ink; greys in between
            // count as neither, so the two shares need not add up to one.
            if ((b & 0xff) > 230) white++;
            else if ((b & 0xff) < 80) ink++;
        }
        // Deleted after measuring, so the save folder does not collect the test's videos.
        video.delete();
        return new double[]{Double.parseDouble(out.trim()), white / (double) pixels, ink / (double) pixels};
    }

    @Test
    public void savesWriteOneVideoOfAllPagesThatGrowsWithTheStrokes() throws Exception {
        double[] shortVideo = saveVideo(strokes(2, 5), R.id.share_normal_video);
        double[] longVideo = saveVideo(strokes(2, 25), R.id.share_normal_video);
        // Two pages of five points must last at least 1.8 seconds.
        assertTrue("two pages of hold frames at least: " + shortVideo[0], shortVideo[0] >= 1.8);
        // Twenty more points per page must add more than three seconds.
        assertTrue(longVideo[0] + " > " + shortVideo[0], longVideo[0] > shortVideo[0] + 3);
        // The ink shows on the white page (a transparent page encodes as black).
        assertTrue("white " + shortVideo[1] + ", ink " + shortVideo[2], shortVideo[1] > 0.2 && shortVideo[2] > 0.2);
        // The ten-second share of a page 1: ink and marker that are a tiny share of more than 280 points still get frames.
        ArrayList<PenStroke> strokes = strokes(1, 500);
        strokes.addAll(strokes(1, 2));
        strokes.addAll(strokes(1, 2));
        for (PenStroke stroke : strokes) stroke.setPage(1);
        strokes.get(0).setAction(1);
        strokes.get(2).setAction(3);
        // share_ten saves through the ten-second path; any positive length passes.
        assertTrue(saveVideo(strokes, R.id.share_ten)[0] > 0);
        // A note without strokes is reported as not saved.
        VideoShareHelper.showSharePopup(Robolectric.buildActivity(Activity.class).setup().get(), new ArrayList<>(), true, 1);
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_normal_video).performClick();
        TestServer.idleUntil(() -> latestToast() != null, 30);
        assertEquals("视频保存失败", latestToast());
    }
}

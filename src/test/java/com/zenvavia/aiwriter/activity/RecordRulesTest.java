/*
 * Robolectric tests for the recording, camera, trim and publish screens, each run against the
 * shared test server started once before the class. The camera tests open CameraActivity through
 * openCamera and either feed it one preview frame or confirm with nothing captured, then read the
 * saved image path from the result intent. The trim and publish tests build activities from
 * intents with file-path extras and check the toast text and that no next screen is started. Two
 * tests drive FFmpegRecorderUtils and WeikeRepository directly, and rely on the static pause flag
 * and the Room upload queue.
 */
package com.zenvavia.aiwriter.activity;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.WeikeApi;
import com.zenvavia.aiwriter.camera.CameraHolder;
import com.zenvavia.aiwriter.constants.FileType;
import com.zenvavia.aiwriter.media.FFmpegRecorderUtils;
import com.zenvavia.aiwriter.oss.UploadTask;
import com.zenvavia.aiwriter.repository.NetworkState;
import com.zenvavia.aiwriter.repository.Status;
import com.zenvavia.aiwriter.repository.WeikeRepository;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.lib.pen.cache.PenCacheManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.CourseRoutes;
import stubserver.ObjectStore;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the recording, photo, trim and publish screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    /**
     * Runs once per class, so every test shares one server and whatever it has stored.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** Legacy graphics: Robolectric's native graphics cannot turn an NV21 frame into a JPEG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cameraShotOfOnePreviewFrameIsSavedForThePage() {
        // Page 3 makes the expected file name crop3.jpg inside the course1 folder that openCamera
        // passes.
        CameraActivity camera = openCamera(3);
        camera.findViewById(R.id.iv_camera_take).performClick();
        Camera device = CameraHolder.getCamera();
        // Reading the size from the live camera keeps the frame length tied to whatever preview
        // size the activity chose.
        Camera.Size size = device.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes, so a 640x480
        // preview needs 640*480*3/2 = 460800 bytes; an all-zero frame is enough for the save path.
        shadowOf(device).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Saving happens off the main thread, so the test idles until the result panel is visible
        // before it confirms.
        TestServer.idleUntil(() -> camera.findViewById(R.id.ll_camera_result).isShown());
        camera.findViewById(R.id.iv_camera_result_ok).performClick();
        TestServer.idleUntil(camera::isFinishing);
        // The camera screen is expected to return result code 18 when a photo is saved.
        assertEquals(18, shadowOf(camera).getResultCode());
        String path = CameraActivity.getImagePath(shadowOf(camera).getResultIntent());
        assertTrue(path.endsWith("/course1/crop3.jpg") && new File(path).exists());
    }

    @Test
    public void failedCropSavesNothing() {
        // No shot is taken before OK is pressed, so there is no frame to crop and the save has to
        // fail.
        CameraActivity camera = openCamera(4);
        camera.findViewById(R.id.iv_camera_result_ok).performClick();
        TestServer.idleUntil(camera::isFinishing);
        assertEquals("裁剪失败", ShadowToast.getTextOfLatestToast());
        // Page 4 would have been saved as crop4.jpg, so its absence shows nothing was written.
        assertFalse(new File(camera.getExternalCacheDir(), "course1/crop4.jpg").exists());
        // Zero is RESULT_CANCELED, the code an activity returns when no result was set.
        assertEquals(0, shadowOf(camera).getResultCode());
    }

    @Test
    public void trimWithoutVideoCloses() {
        // With no "video_path" extra, create() alone is enough for the screen to finish itself.
        WeikeEditVideoActivity trim = Robolectric.buildActivity(WeikeEditVideoActivity.class).create().get();
        assertTrue(trim.isFinishing());
    }

    /** A recording started while paused records sound once resumed; a second stop finds nothing to stop. */
    @Test
    public void recordingStartedPausedHasSoundOnceResumed() throws Exception {
        RecordCourseTest.micGivesSilence();
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "paused.mp4");
        // The flag is set before startRecording, so the recording begins in the paused state.
        FFmpegRecorderUtils.paused = true;
        FFmpegRecorderUtils.startRecording(video.getPath(), 160, 120);
        // About 300 ms pass while paused and then 1000 ms unpaused, so any audio in the file can
        // only come from the resumed part.
        TestServer.idleFor(300);
        FFmpegRecorderUtils.paused = false;
        TestServer.idleFor(1000);
        FFmpegRecorderUtils.stopRecording();
        // The second stop must return quietly, since nothing is left to stop.
        FFmpegRecorderUtils.stopRecording();
        assertTrue(RecordCourseTest.hasAudio(video.getPath()));
    }

    @Test
    public void failedCutSaysSoAndStaysOnTrim() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "videos_tmp/gone.mp4");
        video.getParentFile().mkdirs();
        // Uses the ffmpeg lavfi test source to make a 2-second 160x120 clip at 5 fps, which is 10
        // frames.
        RecordCourseTest.ffmpeg("-f", "lavfi", "-i", "testsrc=d=2:s=160x120:r=5", video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeikeEditVideoActivity.class).putExtra("video_path", video.getPath());
        WeikeEditVideoActivity trim = Robolectric.buildActivity(WeikeEditVideoActivity.class, intent).setup().get();
        RecordCourseTest.prepareVideo(trim, video.getPath());
        // Deleting the file after the trim screen has loaded it makes the cut fail at the point it
        // reads the source.
        video.delete();
        // Clears older toasts so that the wait below ends only on the toast raised by this cut.
        ShadowToast.reset();
        trim.findViewById(R.id.nextButton).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast has its own layout, so its text is read from the tv_toast view and not through
        // ShadowToast's text accessor.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(trim.getString(R.string.handle_error), toast.getText().toString());
        assertTrue(shadowOf(trim).peekNextStartedActivity() == null);
    }

    @Test
    public void publishNeedsAName() throws Exception {
        RecordCourseTest.signIn("0");
        File cut = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "videos_final/a.mp4");
        cut.getParentFile().mkdirs();
        RecordCourseTest.ffmpeg("-f", "lavfi", "-i", "testsrc=d=1:s=160x120:r=5", cut.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeikePublishActivity.class)
                .putExtra("video_final_path", cut.getPath()).putExtra("weike", "_2").putExtra("weike_time", "1");
        WeikePublishActivity publisher = Robolectric.buildActivity(WeikePublishActivity.class, intent).setup().get();
        // The course count is taken before the clicks so the test can show that neither button
        // added a course.
        int courses = TestServer.server().store.table(CourseRoutes.TABLE).size();
        ((EditText) publisher.findViewById(R.id.weike_name)).setText("   ");
        // The name is only whitespace and both publish buttons are pressed; each must treat a
        // blank name as missing.
        publisher.findViewById(R.id.publish_draft).performClick();
        publisher.findViewById(R.id.publish_final).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("请输入微课名称", toast.getText().toString());
        assertEquals(courses, TestServer.server().store.table(CourseRoutes.TABLE).size());
        assertFalse(publisher.isFinishing());
        assertTrue(shadowOf(publisher).peekNextStartedActivity() == null);
    }

    /** A draft whose cover cannot be read: the user is told, and the draft button works again. */
    @Test
    public void failedDraftUploadIsShownAndCanBeRetried() throws Exception {
        // After this course is saved as a draft, the test expects the server to hold it with
        // status "2", the status the drafts list shows.
        WeikePublishActivity publisher = RecordCourseTest.publisherWithoutSchool("重试草稿");
        // The doc comment above says the draft's cover cannot be read; removing this file is what
        // makes the first upload fail.
        new File(Environment.getExternalStorageDirectory(), "yulan.png").delete();
        publisher.findViewById(R.id.publish_draft).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("操作失败，请稍后重试", toast.getText().toString());
        // After the cover helper runs, the same button is pressed again, which checks that the
        // failure left the button usable.
        RecordCourseTest.cover();
        publisher.findViewById(R.id.publish_draft).performClick();
        TestServer.idleUntil(publisher::isFinishing);
        assertEquals("2", RecordCourseTest.course("重试草稿").status);
    }

    /** A course's save uploads its queued files: one that fails stays queued, and the save reports the failure. */
    @Test
    public void failedUploadStaysQueuedAndFailsTheSave() throws Exception {
        RecordCourseTest.signIn("0");
        // Sets up the pen cache with "1" and asks for the model of course "9", the id the upload
        // tasks and the WeikeEntity below use.
        PenCacheManager.getInstance().init(RuntimeEnvironment.getApplication(), "1");
        PenCacheManager.getInstance().getModel("9", null);
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        File sent = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "sent.mp3");
        // Only sent.mp3 is written, 3 bytes long; lost.mp3 never exists, so its upload fails while
        // sent.mp3's succeeds.
        Files.write(sent.toPath(), new byte[]{1, 2, 3});
        for (String name : new String[]{"lost.mp3", "sent.mp3"}) {
            UploadTask task = new UploadTask("9", FileType.AUDIO_FILE, 0);
            task.setRemotePath(name);
            // The remote URL field holds the local source path, and the remote path is the file
            // name the object is stored under.
            task.setRemoteUrl(new File(sent.getParent(), name).getPath());
            db.uploadTaskDao().insert(task);
        }
        WeikeEntity weike = new WeikeEntity("9");
        weike.setClassName("重传课");
        LiveData<NetworkState> state = new WeikeRepository(db, WeikeApi.Companion.create()).submit(weike);
        // Keeps an active observer on the returned LiveData so any source it depends on stays
        // active and getValue reflects the submit.
        state.observeForever(s -> { });
        // The wait ends once sent.mp3 appears under aiwrite/app/record/, proving the queue went on
        // past the failed file.
        TestServer.idleUntil(() -> ObjectStore.get(TestServer.server().store, "aiwrite/app/record/sent.mp3") != null);
        // The extra 300 ms lets the failed upload finish and report before the status is read.
        TestServer.idleFor(300);
        assertEquals(Status.FAILED, state.getValue().getStatus());
        // The task that failed is still queued for course "9" after the save.
        assertEquals("lost.mp3", db.uploadTaskDao().getTasksById("9").get(0).getRemotePath());
    }

    /**
     * Grants camera and storage permissions first, so the activity starts without asking for them.
     */
    private static CameraActivity openCamera(int page) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("WeiKeFolder", "course1").putExtra("CurPageIndex", page);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Runs main-looper work for 600 ms so anything the camera screen posts during setup has
        // run before the test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return camera;
    }
}

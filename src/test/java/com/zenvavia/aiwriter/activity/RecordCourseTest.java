/*
 * Runs the course flow end to end against the test server: recording with pen strokes, a page
 * photo and microphone input, trimming, publishing, saving as a draft and uploading a voice
 * recording. Robolectric starts no activities itself. Each step builds the next screen from the
 * intent the previous one queued, found by waitForStart, and returns results by hand with
 * receiveResult. The video files are real: they are made and inspected by running the host's
 * ffmpeg and ffprobe through run, which fails the test on a non-zero exit. The server-side results
 * are read straight from the test server's store by course, and through the app's API by
 * published.
 */
package com.zenvavia.aiwriter.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.czt.mp3recorder.MP3Recorder;
import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.microclass.MicroClassApi;
import com.zenvavia.aiwriter.media.FFmpegRecorderUtils;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.ClassInfo;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity;
import com.zenvavia.aiwriter.util.RecorderManager;
import com.zenvavia.aiwriter.viewmodel.EditWeikeViewModel;
import com.zenvavia.aiwriter.widget.SeekBarPressure;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.PenCacheManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.CourseRoutes;
import stubserver.ObjectStore;
import stubserver.Store;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course flow as a teacher goes through it: record a course (pen strokes from the pen
 * stand-in, a page photo, the microphone), trim it, publish it with grade, subject and sharing
 * chosen; save another as a draft and reopen it from the drafts list. Robolectric has no camera or microphone: the page photo
 * is picked from the album, and the microphone is a source of silence read at its real pace.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordCourseTest {

    @BeforeClass
    public static void startServer() {
        // One server for the whole class, so the courses and accounts of every test share its
        // store.
        TestServer.start();
    }

    @Test
    public void recordTrimAndPublish() throws Exception {
        // A teacher of school 7, whereas the other tests use 0 for no school.
        signIn("7");
        // Must come before recording starts, so the recorder's microphone reads from this source.
        micGivesSilence();
        // Returns only once the pen reports connected, so the strokes below are not lost.
        connectPen();
        NewWeikeActivity recorder = Robolectric.buildActivity(NewWeikeActivity.class).setup().get();

        recorder.findViewById(R.id.btn_record).performClick();
        // Wall-clock start used to count the frame ticks the recording should have produced.
        long startedAt = System.currentTimeMillis();
        writeStroke(1, 30, 30);
        TestServer.idleFor(800);
        // The photo is taken between two strokes, in the middle of the recording.
        takePagePhoto(recorder);
        writeStroke(1, 40, 50);
        TestServer.idleFor(4000);
        // The frames of the last ticks still wait for the UI thread when stop is pressed; they are kept.
        Thread.sleep(2000);
        // Ticks are the elapsed wall milliseconds divided by the frame interval. For example, 7000
        // ms at a 100 ms interval gives 70 ticks, so at least 66 frames must be in the file.
        long ticks = (System.currentTimeMillis() - startedAt) / FFmpegRecorderUtils.frameIntervalMs;
        recorder.findViewById(R.id.btn_stop).performClick();
        Thread.sleep(500);
        Intent edit = waitForStart(recorder, WeikeEditVideoActivity.class);
        String recorded = edit.getStringExtra("video_path");
        // -count_frames decodes the whole video stream and prints the number of frames read;
        // csv=p=0 prints the bare number.
        String frames = run("ffprobe", "-v", "error", "-select_streams", "v", "-count_frames", "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", recorded).trim();
        assertTrue(frames + " frames of " + ticks + " ticks", Long.parseLong(frames) >= ticks - 4);
        long recordedMs = durationMs(recorded);
        assertTrue("recorded " + recordedMs + " ms", recordedMs >= 2000);
        // The silent microphone input must still have produced an audio stream.
        assertTrue(hasAudio(recorded));
        // The timer reads minutes and seconds, so a recording under ten seconds starts this way.
        assertTrue(((TextView) recorder.findViewById(R.id.tv_record_time)).getText().toString().startsWith("00:0"));

        // Trim to 25%..75% of the video: whole seconds, so a shorter MP4.
        WeikeEditVideoActivity trim = Robolectric.buildActivity(WeikeEditVideoActivity.class, edit).setup().get();
        // The trim screen needs the video's length before the thumbs can be placed by percent.
        prepareVideo(trim, recorded);
        SeekBarPressure bar = trim.findViewById(R.id.seekBar_tg2);
        // Left thumb to 25% and right thumb to 75%, so about half the recording is kept.
        dragThumb(bar, true, 25);
        dragThumb(bar, false, 75);
        trim.findViewById(R.id.nextButton).performClick();
        Intent publish = waitForStart(trim, WeikePublishActivity.class);
        String cut = publish.getStringExtra("video_final_path");
        assertTrue("cut " + durationMs(cut) + " of " + recordedMs, durationMs(cut) < recordedMs);

        WeikePublishActivity publisher = Robolectric.buildActivity(WeikePublishActivity.class, publish).setup().get();
        // Waits until the grade row has been filled in, before anything on the screen is changed.
        TestServer.idleUntil(() -> ((TextView) publisher.findViewById(R.id.grade_name)).getText().length() > 0);
        ((EditText) publisher.findViewById(R.id.weike_name)).setText("勾股定理");
        // Row index 2 of the grade list and index 1 of the subject list; their names are what the
        // stored course must carry below.
        choose(publisher, R.id.grade, WeikeGradeSelect.class, 2);
        choose(publisher, R.id.subject, WeikeSubjectSelect.class, 1);
        publishThrough(publisher, WeikePublishChooserActivity.class);

        CourseRoutes.Course course = course("勾股定理");
        // Status 1 here, whereas a draft is stored with status 2.
        assertEquals("1", course.status);
        assertEquals("1", course.share);
        assertEquals("三年级", course.gradeName);
        assertEquals("数学", course.subjectName);
        // Drops the scheme and host: the first slash after the scheme starts the path, and the key
        // is what follows it. A URL whose path is a/b.mp4 gives the key a/b.mp4.
        String key = course.videoUrl.substring(course.videoUrl.indexOf("/", "http://".length()) + 1);
        ObjectStore.StoredObject video = ObjectStore.get(TestServer.server().store, key);
        // The server object holds exactly as many bytes as the local final video.
        assertEquals(new File(publisher.finalVideoPath).length(), video.data.length);
        assertNotNull(course.videoImg);
        assertInAlbum(publisher.finalVideoPath);
        // Publishing also finished the recording screen that started the flow.
        assertTrue(recorder.isFinishing());
        MicroClassGetAppInfo list = published();
        boolean listed = false;
        // The new course must be in the list the app's API returns from the server.
        for (ClassInfo c : list.getList()) listed |= "勾股定理".equals(c.getClassName());
        assertTrue(listed);
    }

    /** A slash in the title cannot go into the file name: the video keeps its name. */
    @Test
    public void saveOnlyPublishReachesTheServerAndTheAlbum() throws Exception {
        // With the slash in the title, the album lookup below by the video's own file name is what
        // shows the name was kept.
        WeikePublishActivity publisher = publisherWithoutSchool("相册/课");
        publishThrough(publisher, WeikePublishChooserSaveOnlyActivity.class);
        // Save-only still publishes with status 1, but with share 0, whereas the full publish
        // stored share 1.
        assertEquals("1", course("相册/课").status);
        assertEquals("0", course("相册/课").share);
        assertInAlbum(publisher.finalVideoPath);
    }

    @Test
    public void draftIsKeptAndReopensWithoutDownload() throws Exception {
        WeikePublishActivity publisher = publisherWithoutSchool("草稿一");
        // The draft button leads straight to the upload, with no chooser.
        publisher.findViewById(R.id.publish_draft).performClick();
        TestServer.idleUntil(publisher::isFinishing);

        CourseRoutes.Course course = course("草稿一");
        assertEquals("2", course.status);
        // The draft's local record is keyed by the class id the server gave it.
        WeikeLocalEntity local = RoomAiWriterDatabase.getInstance(publisher).weikeLocalDao().getWeike(course.classId);
        assertTrue(new File(local.getVideoLocalPath()).exists());

        WeikeDraftListActivity drafts = Robolectric.buildActivity(WeikeDraftListActivity.class).setup().get();
        RecyclerView rows = drafts.findViewById(R.id.list_note);
        TestServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list gives it child views, so the first row can be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 1000);
        rows.getChildAt(0).findViewById(R.id.play).performClick();
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals(WeikeEditVideoActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(local.getVideoLocalPath(), reopen.getStringExtra("video_path"));
        // The reopened editor uses the local file and the draft's id, with no download.
        assertEquals(course.classId, reopen.getStringExtra("delete_weike"));
    }

    /** A voice recording added to a new course is kept on it, and the course's save uploads it. */
    @Test
    public void recordingOfANewCourseIsUploadedWithItsSave() throws Exception {
        signIn("0");
        micGivesSilence();
        // Sets up the pen cache before a model is requested from it.
        PenCacheManager.getInstance().init(RuntimeEnvironment.getApplication(), "1");
        // The recording goes into the cache model of the unsaved course key _3.
        File voice = PenCacheManager.getInstance().getModel("_3", null).newAudioFile();
        // A dynamic proxy that returns null from every method acts as a listener that does
        // nothing.
        RecorderManager.INSTANCE.startRecording(voice, (MP3Recorder.a) Proxy.newProxyInstance(MP3Recorder.a.class.getClassLoader(), new Class<?>[]{MP3Recorder.a.class}, (p, m, a) -> null));
        TestServer.idleFor(300);
        // The same _3 key as the cache model, so the course finds the recording being made.
        WeikeEntity weike = new WeikeEntity("_3");
        weike.setClassName("录音课");
        EditWeikeViewModel model = new EditWeikeViewModel(weike, RuntimeEnvironment.getApplication());
        // The file being recorded is returned and added to the course's record files.
        assertEquals(voice, model.addRecordingFile());
        assertEquals(voice.getName(), weike.getRecordFiles().get(0).getName());

        model.setNeedsSave(true);
        model.saveIfNeeded();
        // Saving replaces the underscore key with the class id the server gave.
        TestServer.idleUntil(() -> !weike.getClassId().startsWith("_"));
        assertEquals(weike.getClassId(), course("录音课").classId);
        // The uploaded name swaps the _3 key in the file name for the class id. For example, with
        // class id 42 every -_3- becomes -42-.
        String key = "aiwrite/app/record/" + voice.getName().replace("-_3-", "-" + weike.getClassId() + "-");
        TestServer.idleUntil(() -> ObjectStore.get(TestServer.server().store, key) != null);
    }

    /** A teacher of no school at the publish screen of a trimmed two-second video, its title typed. */
    static WeikePublishActivity publisherWithoutSchool(String title) throws Exception {
        // A teacher of no school.
        signIn("0");
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "videos_final");
        dir.mkdirs();
        // Both the final and the temporary video folders exist, as a real recording would leave
        // them.
        new File(dir.getParentFile(), "videos_tmp").mkdirs();
        File cut = new File(dir, "cut.mp4");
        // Two seconds of test pattern at 320x240 and 5 fps, with a sine tone; -shortest ends the
        // file with the shorter of the two inputs.
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=2:s=320x240:r=5", "-f", "lavfi", "-i", "sine=d=2", "-shortest", cut.getPath());
        // The cover must exist before the publish screen starts.
        cover();
        // The extras give the final video, an unsaved course key and its length in seconds,
        // matching the 2 s clip.
        Intent publish = new Intent(RuntimeEnvironment.getApplication(), WeikePublishActivity.class)
                .putExtra("video_final_path", cut.getPath()).putExtra("weike", "_1").putExtra("weike_time", "2");
        WeikePublishActivity publisher = Robolectric.buildActivity(WeikePublishActivity.class, publish).setup().get();
        ((EditText) publisher.findViewById(R.id.weike_name)).setText(title);
        return publisher;
    }

    /** Publish, then the chooser confirmed with its switches as they start (album on); waits for the upload. */
    static void publishThrough(WeikePublishActivity publisher, Class<? extends Activity> chooserClass) {
        publisher.findViewById(R.id.publish_final).performClick();
        // The publisher has to queue the chooser before it can be built from that intent.
        Intent chooserIntent = waitForStart(publisher, chooserClass);
        Activity chooser = Robolectric.buildActivity(chooserClass, chooserIntent).setup().get();
        chooser.findViewById(R.id.confirmButton).performClick();
        // Robolectric does not pass the chooser's result back by itself, so it is handed to the
        // publisher directly.
        shadowOf(publisher).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The publisher finishes only after its upload is done.
        TestServer.idleUntil(publisher::isFinishing);
    }

    /** The media store holds the video under its file name, with its bytes, added now (in seconds). */
    public static void assertInAlbum(String path) throws Exception {
        File video = new File(path);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Album rows are looked up by display name, so the video's file name must be kept
        // unchanged.
        try (Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED},
                MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{video.getName()}, null)) {
            // If several rows match, the last one is checked.
            assertTrue("in the album", c.moveToLast());
            // DATE_ADDED must be within 600 of the current time in seconds; a value in
            // milliseconds would be about 1000 times larger and fail. DATE_MODIFIED must equal it.
            assertTrue("added in seconds", Math.abs(c.getLong(1) - System.currentTimeMillis() / 1000) < 600 && c.getLong(2) == c.getLong(1));
            // The row's content URI is built from its _ID, and the bytes read through it must
            // match the file's length.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                assertEquals(video.length(), in.readAllBytes().length);
            }
        }
    }

    /** A signed-in teacher of the school (0 for none), on the server and in the app's user table. */
    static void signIn(String schoolId) {
        Store store = TestServer.server().store;
        AccountRoutes.Account a = new AccountRoutes.Account();
        // A fresh id from the store, so each call creates a new account.
        a.uid = String.valueOf(store.nextId());
        a.name = "139" + a.uid;
        a.schoolId = schoolId;
        a.gradeId = "1";
        a.gradeName = "一年级";
        a.subjectId = "1";
        a.subjectName = "语文";
        // Registered in the server's account table under its uid.
        store.<AccountRoutes.Account>table(AccountRoutes.ACCOUNTS).put(a.uid, a);
        UserEntity user = new UserEntity();
        user.setUid(a.uid);
        user.setName(a.name);
        user.setSchoolId(schoolId);
        // The token is issued by the same store, so the app's requests carry a token the server
        // will recognise for this uid.
        user.setAccessToken(store.issueToken(a.uid));
        RoomAiWriterDatabase db = RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Cleared first, so the app sees only this user.
        db.userDao().clearTable();
        db.userDao().insert(user);
    }

    /** The microphone: silence, each read taking as long as the samples last. */
    static void micGivesSilence() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size * 1000L / 44100));
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples.
                    return 0;
                }
                return size;
            }
        });
    }

    static void connectPen() {
        PenSimulator.addPen("00:11:22:33:44:55");
        PenManager.getInstance().connect("pen", "00:11:22:33:44:55");
        // The connection is made asynchronously, so the test polls until the state's name is
        // CONNECTED.
        TestServer.idleUntil(() -> PenManager.getInstance().getConnectState().name().equals("CONNECTED"));
    }

    static void writeStroke(int page, int x, int y) {
        // Thirteen dots on the page: a pen-down, eleven moves of (+2, +1), and a pen-up at (+24,
        // +12), the next step in the same line.
        PenSimulator.writeDot(x, y, page, Dot.DotType.PEN_DOWN);
        for (int i = 1; i < 12; i++) PenSimulator.writeDot(x + i * 2, y + i, page, Dot.DotType.PEN_MOVE);
        PenSimulator.writeDot(x + 24, y + 12, page, Dot.DotType.PEN_UP);
        // Runs the main looper so the dots are delivered before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Photo button -> CameraActivity -> album pick of a page image -> crop ok -> result 18. */
    static void takePagePhoto(NewWeikeActivity recorder) throws Exception {
        // Permissions are granted before the button is pressed, so the camera screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.findViewById(R.id.btn_photo).performClick();
        Intent cameraIntent = shadowOf(recorder).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
        CameraActivity camera = controller.get();
        // Lets the camera screen finish starting up before its album button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        camera.findViewById(R.id.btn_photo_album).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        File page = new File(camera.getExternalCacheDir(), "page.jpg");
        // A 600x400 white page with a ruled line every 40 px, saved as a JPEG for the album pick
        // to return.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setStrokeWidth(6);
        for (int y = 40; y < 400; y += 40) canvas.drawLine(20, y, 580, y, ink);
        try (FileOutputStream out = new FileOutputStream(page)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page)));
        shadowOf(Looper.getMainLooper()).idle();
        // Scaled to the frame's share of the preview: its height, whatever its top margin.
        View frame = camera.findViewById(R.id.iv_camera_crop);
        ImageView shown = camera.findViewById(R.id.crop_image_view);
        // The shown image's height is the photo's 400 px scaled by the frame height over the
        // preview height, within 1 px. For example, a frame of 300 in a preview of 600 gives 200.
        assertEquals(400 * frame.getHeight() / camera.findViewById(R.id.camera_preview).getHeight(), shown.getDrawable().getIntrinsicHeight(), 1);
        camera.findViewById(R.id.iv_camera_result_ok).performClick();
        TestServer.idleUntil(camera::isFinishing);
        // The camera reports result code 18, and the recorder is given that same code.
        assertEquals(18, shadowOf(camera).getResultCode());
        String saved = CameraActivity.getImagePath(shadowOf(camera).getResultIntent());
        // The cropped photo is saved as crop0.jpg, and it must exist on disk.
        assertTrue(saved.endsWith("/crop0.jpg") && new File(saved).exists());
        shadowOf(recorder).receiveResult(cameraIntent, 18, shadowOf(camera).getResultIntent());
    }

    static Intent waitForStart(Activity from, Class<?> target) {
        // Only the head of the started-activity queue is peeked, without removing it, until it
        // names the target class. It is then taken off the queue and returned.
        TestServer.idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && target.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The player reports the file's length when it has prepared it, as a device's does. */
    static void prepareVideo(WeikeEditVideoActivity trim, String path) throws Exception {
        // The length given to the shadow player is the one ffprobe measures for the real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs(path), 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView view = trim.findViewById(R.id.video_view);
        // The VideoView's prepared listener is called with the prepared player, as playback would
        // call it.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Drags one thumb to the percent of the bar; the screen draws the bar before the finger lifts. */
    static void dragThumb(SeekBarPressure bar, boolean left, int percent) {
        int thumb = bar.getResources().getDrawable(R.drawable.weike_seek_thumb).getIntrinsicWidth();
        // The thumb's centre can travel over the width minus one thumb width.
        int track = bar.getWidth() - thumb;
        float from = left ? thumb / 2f : track + thumb / 2f;
        // A percent is mapped onto the track from half a thumb in. For example, with width 520 and
        // thumb 20 the track is 500, the left thumb starts at 10, and 25% is at 135.
        float to = thumb / 2f + track * percent / 100f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 30, 0));
        // The bitmap needs a height of at least 1, because a zero height cannot be created.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 30, 0));
    }

    /** Taps the row, picks item index from the list screen it opens, and hands the answer back. */
    static void choose(WeikePublishActivity publisher, int row, Class<? extends Activity> screen, int index) {
        publisher.findViewById(row).performClick();
        Intent intent = waitForStart(publisher, screen);
        Activity select = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = select.findViewById(R.id.listView);
        // Measuring and laying out the list gives it child views, so getChildAt(index) returns a
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        View item = list.getChildAt(index);
        // The row's position is also passed as its id.
        list.performItemClick(item, index, index);
        shadowOf(publisher).receiveResult(intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    static CourseRoutes.Course course(String name) {
        Map<String, CourseRoutes.Course> all = TestServer.server().store.table(CourseRoutes.TABLE);
        // The first course with that exact name is returned; if there is none, the test fails.
        for (CourseRoutes.Course c : all.values()) if (name.equals(c.className)) return c;
        throw new AssertionError("no course " + name);
    }

    @SuppressWarnings("unchecked")
    static MicroClassGetAppInfo published() {
        // Blocks until the API call gives its first item.
        Object item = MicroClassApi.getMicroClassList(20, 1).blockingFirst();
        return ((BaseEntity<MicroClassGetAppInfo>) item).getResult();
    }

    /** The cover the recorder writes with every frame, as a device has it from the last recording. */
    static void cover() throws Exception {
        Bitmap b = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        // Written at the root of external storage, where the recorder looks for it.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "yulan.png"))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static long durationMs(String path) throws Exception {
        String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
        // ffprobe prints seconds as a decimal, and this turns them into whole milliseconds,
        // truncating; for example, 2.04 gives 2040.
        return (long) (Double.parseDouble(s) * 1000);
    }

    static boolean hasAudio(String path) throws Exception {
        // True if any stream in the file is an audio stream.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).contains("audio");
    }

    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "ffmpeg";
        // -y lets ffmpeg overwrite an existing output file instead of asking.
        cmd[1] = "-y";
        System.arraycopy(args, 0, cmd, 2, args.length);
        run(cmd);
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into stdout and read fully before waiting, so the process cannot stall
        // on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // A non-zero exit fails the test, and the tool's output is the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}

/*
 * Tests the screen that replays a note's strokes in time with its voice clip. The clip files hold
 * three dummy bytes; ShadowMediaPlayer is given each clip's length, or an error, so nothing is
 * decoded. Playback time is moved forward by running the main looper clock. The tests check that
 * ink appears page by page and is redrawn after a seek, that an unreadable clip is listed without
 * a length, and that a note without clips closes with a toast. The last test checks that a line
 * recorded in the editor is replayed over its saved ink.
 */
package com.zenvavia.aiwriter.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenSimulator;

import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.widget.PlayerControlView;
import com.zenvavia.lib.pen.PenManager;
import com.zenvavia.lib.pen.cache.NoteCache;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.ui.view.StrokePageView;
import com.zenvavia.lib.pen.ui.view.StrokeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.TestServer;

import static com.zenvavia.aiwriter.NotemoreFixture.hasInk;
import static com.zenvavia.aiwriter.NotemoreFixture.page;
import static com.zenvavia.aiwriter.NotemoreFixture.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native graphics mode makes the page bitmaps hold real pixels, which hasInk and inkBands
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayAudioActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Runs the main looper's clock forward by ms, running every task due on the way. The shadow
     * player's position moves with that same clock.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheVoiceClipDrawingStrokesInStepAndSeekingBackRedraws() throws IOException {
        NotemoreFixture.signIn();
        // The note the editor left open: a 6 s clip and strokes 0.5 s (page 1) and 3 s (page 2) into it.
        NoteCache note = PenCacheManager.getInstance().getModel("voice", null);
        // The clip only has to exist with some content. Its length comes from the media info
        // registered for its path.
        File clip = note.newAudioFile();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        // 6000 ms long and prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Stroke times are absolute, so they are placed relative to the clip's start: 500 ms in on
        // page 1 and 3000 ms in on page 2.
        long start = note.listAudioFiles().get(0).getStartTime();
        NotemoreFixture.writeNote("voice", stroke(start + 500, 1, 300, 300, 600, 300, 900, 300),
                stroke(start + 3000, 2, 300, 500, 600, 500, 900, 500));

        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("arg_note_key", "voice")).setup().get();
        // Lets the screen finish preparing the clip before play is pressed.
        play(100);
        StrokeView board = activity.findViewById(R.id.stroke_view);
        PlayerControlView controls = activity.findViewById(R.id.player_control_view);
        controls.getChildAt(1).performClick(); // play

        // Playback is now near 2 s: past the page-1 stroke at 0.5 s but before the page-2 one at 3
        // s.
        play(2000);
        assertTrue(hasInk(page(board, 1)));
        assertFalse(hasInk(page(board, 2)));
        // Near 4 s, past the page-2 stroke at 3 s.
        play(2000);
        assertTrue(hasInk(page(board, 2)));

        // The user drags the time bar back to 1 s: only what was written by then is drawn again.
        SeekBar timeBar = (SeekBar) controls.getChildAt(4);
        timeBar.setProgress(1000);
        // setProgress alone does not seek, so the listener's stop-tracking callback is called as
        // the end of a drag would call it.
        shadowOf(timeBar).getOnSeekBarChangeListener().onStopTrackingTouch(timeBar);
        play(100);
        // At about 1.1 s only the 0.5 s stroke qualifies, so page 2 must be blank again.
        assertTrue(hasInk(page(board, 1)));
        assertFalse(hasInk(page(board, 2)));
        // 1.1 s + 2.5 s is about 3.6 s, past the page-2 stroke again.
        play(2500);
        assertTrue(hasInk(page(board, 2)));
    }

    @Test
    public void theClipListShowsAClipThatCannotBeReadWithoutALength() throws IOException {
        NotemoreFixture.signIn();
        NoteCache note = PenCacheManager.getInstance().getModel("two", null);
        File first = note.newAudioFile();
        // Moves the clock between the two files, so the second clip is created a second after the
        // first.
        play(1000);
        File second = note.newAudioFile();
        for (File clip : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Setting this path as a data source throws, so this clip's length can never be read.
        ShadowMediaPlayer.addException(DataSource.toDataSource(second.getPath()), new IOException("unreadable"));
        NotemoreFixture.writeNote("two", stroke(1000, 1, 300, 300, 600, 300));

        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("arg_note_key", "two")).setup().get();
        activity.findViewById(R.id.btn_audio_list).performClick();
        // The popup's frame holds a card, the card the scroll view, the scroll view the items.
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < 3; i++) items = ((ViewGroup) items).getChildAt(0);
        // Both clips are listed, including the one that could not be read.
        assertEquals(2, ((ViewGroup) items).getChildCount());
        // The second row's time text is empty because its length is unknown.
        assertEquals("", ((TextView) ((ViewGroup) items).getChildAt(1).findViewById(R.id.tv_audio_time)).getText().toString());
    }

    @Test
    public void aNoteWithoutVoiceClipsSaysSoAndCloses() {
        NotemoreFixture.signIn();
        // The note exists and has strokes but no audio files.
        PenCacheManager.getInstance().getModel("silent", null);
        NotemoreFixture.writeNote("silent", stroke(1000, 1, 300, 300, 600, 300));

        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("arg_note_key", "silent")).setup().get();

        // The screen gives up during setup: it finishes and shows a toast.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void aLineWrittenDuringTheClipIsReplayedOnItsSavedInk() {
        NotemoreFixture.freshViewModels();
        NotemoreFixture.signIn();
        // Recording permissions are granted before the editor starts, so the record button is not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PenSimulator.addPen("AA:BB:CC:00:00:26");
        PenManager.getInstance().connect("pen", "AA:BB:CC:00:00:26");
        // A new note: one line written while recording; the editor keeps its page image.
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class).setup().get();
        editor.findViewById(R.id.btn_record_audio).performClick();
        // Recording gets going before the dots arrive, so the line's time falls inside the clip.
        TestServer.idleFor(300);
        // A horizontal line at y = 40 on page 1, from x = 20 to x = 80.
        PenSimulator.writeDot(20, 40, 1, Dot.DotType.PEN_DOWN);
        PenSimulator.writeDot(50, 40, 1, Dot.DotType.PEN_MOVE);
        PenSimulator.writeDot(80, 40, 1, Dot.DotType.PEN_UP);
        TestServer.idleFor(300);
        // Pressed to stop recording; the clip count then shows 1.
        editor.findViewById(R.id.btn_recording).performClick();
        TextView clips = editor.findViewById(R.id.tv_audio_count);
        TestServer.idleUntil(() -> "1".equals(clips.getText().toString()), 40);
        File clip = PenCacheManager.getInstance().getCurrentModel().listAudioFiles().get(0).getAudioFile();
        // A 2 s length for the new clip, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        shadowOf(editor).clickMenuItem(R.id.menu_audio);
        Intent[] open = new Intent[1];
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // started intent out of it.
        TestServer.idleUntil(() -> (open[0] = shadowOf(editor).getNextStartedActivity()) != null);

        // The player's board is of another height than the editor's; the replayed line covers the saved one.
        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class, open[0]).setup().get();
        play(100);
        StrokePageView page = NotemoreFixture.pages(activity.findViewById(R.id.stroke_view)).get(0);
        // Before playback, the saved line alone forms one band of ink.
        assertEquals(1, inkBands(page));
        ((PlayerControlView) activity.findViewById(R.id.player_control_view)).getChildAt(1).performClick();
        // 2.5 s runs past the 2 s clip, so the whole line has been replayed.
        play(2500);
        // Still one band: the replayed line lands on the saved one instead of forming a second
        // band at another height.
        assertEquals(1, inkBands(page));
    }

    /** The number of runs of rows with ink on the page. */
    private static int inkBands(StrokePageView page) {
        Bitmap b = page.getStrokeBitmap();
        int bands = 0;
        boolean last = false;
        for (int y = 0; y < b.getHeight(); y++) {
            boolean ink = false;
            for (int x = 0; x < b.getWidth() && !ink; x++) ink = b.getPixel(x, y) >>> 24 != 0;
            if (ink && !last) bands++;
            last = ink;
        }
        return bands;
    }
}

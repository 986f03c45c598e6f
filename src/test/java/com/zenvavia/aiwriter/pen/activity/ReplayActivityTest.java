/*
 * Checks that ReplayActivity redraws a note's strokes in the order of their times, not their order
 * in the stroke file. It also checks that a note without strokes closes the screen with a toast.
 * inkedPages lists the board's pages that carry ink, in the order NotemoreFixture.pages returns
 * them, so each check shows which strokes have been drawn so far.
 */
package com.zenvavia.aiwriter.pen.activity;

import android.content.Intent;
import android.os.Looper;

import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.lib.pen.ui.view.StrokePageView;
import com.zenvavia.lib.pen.ui.view.StrokeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.TestServer;

import static com.zenvavia.aiwriter.NotemoreFixture.hasInk;
import static com.zenvavia.aiwriter.NotemoreFixture.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static List<Integer> inkedPages(StrokeView board) {
        List<Integer> ids = new ArrayList<>();
        for (StrokePageView p : NotemoreFixture.pages(board)) {
            if (hasInk(p)) ids.add(p.getPageId());
        }
        return ids;
    }

    @Test
    public void replayDrawsTheStrokesInTheOrderTheyWereWritten() {
        NotemoreFixture.signIn();
        // The stroke file holds the later stroke (page 2) before the earlier one (page 7).
        NotemoreFixture.writeNote("replay", stroke(5000, 2, 300, 500, 500, 500, 700, 500, 900, 500),
                stroke(1000, 7, 300, 300, 500, 300, 700, 300, 900, 300));

        ReplayActivity activity = Robolectric.buildActivity(ReplayActivity.class,
                new Intent().putExtra("arg_note_key", "replay")).setup().get();
        StrokeView board = activity.findViewById(R.id.stroke_view);
        // Waits until the note's pages are on the board before timing the replay.
        TestServer.idleUntil(() -> !NotemoreFixture.pages(board).isEmpty());

        // After 40 ms only page 7's stroke, the one with time 1000, is drawn; page 2's stroke,
        // with time 5000, is not drawn yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(List.of(7), inkedPages(board));
        // Another 500 ms is enough for page 2's stroke to be drawn as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(7, 2), inkedPages(board));
    }

    @Test
    public void anEmptyNoteIsNotReplayed() {
        NotemoreFixture.signIn();
        NotemoreFixture.writeNote("empty");

        ReplayActivity activity = Robolectric.buildActivity(ReplayActivity.class,
                new Intent().putExtra("arg_note_key", "empty")).setup().get();
        // The empty note ends the screen, with at least one toast shown.
        TestServer.idleUntil(activity::isFinishing);
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}

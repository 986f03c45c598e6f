/*
 * Builds its controls in code and keeps them in step with the player in two ways. Player state
 * changes call updateAll, and while the player is playing, updateProgress reposts itself every
 * half second to refresh the position text and time bar. Button presses and time bar releases go
 * through the dispatcher and then refresh the view at once. setPlayer moves the state listener
 * from the old player to the new one; attaching to a window restarts the refresh loop and
 * detaching stops it.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Play/pause, rewind and fast-forward buttons, the position, a time bar and the duration of a Player, after
 * ExoPlayer's PlayerControlView. Every user action goes through the ControlDispatcher, so a screen can react
 * to it before the player does.
 */
public class PlayerControlView extends LinearLayout {

    /** Carries out the user's actions on the player; each returns whether the action was dispatched. */
    public interface ControlDispatcher {
        /** Play (true) or pause (false). */
        boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

        /** Seek requested from the time bar, or back to the start when play is pressed at the end. */
        boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

        /** Seek requested by the rewind and fast-forward buttons. */
        boolean dispatchSeekBy(Player player, int windowIndex, long positionMs);
    }

    /** Passes every action straight to the player. */
    public static class DefaultDispatcher implements ControlDispatcher {
        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            player.setPlayWhenReady(playWhenReady);
            return true;
        }

        @Override
        public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }

        @Override
        public boolean dispatchSeekBy(Player player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }
    }

    /**
     * Jump sizes in milliseconds for the rewind and fast-forward buttons.
     */
    private static final int REWIND_MS = 5000;
    private static final int FAST_FORWARD_MS = 15000;
    /**
     * The delay in milliseconds between position refreshes while playing.
     */
    private static final int PROGRESS_UPDATE_MS = 500;

    private final Button playButton;
    private final Button rewindButton;
    private final Button fastForwardButton;
    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar timeBar;
    private Player player;
    private ControlDispatcher controlDispatcher = new DefaultDispatcher();
    /**
     * True while the user drags the time bar, so the periodic refresh does not pull the thumb and
     * position text back to the player's position.
     */
    private boolean scrubbing;

    /**
     * Any change of playWhenReady or playback state refreshes the button text, the enabled states
     * and the progress.
     */
    private final Player.EventListener stateListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }
    };

    /**
     * Kept as a single instance so removeCallbacks can find and cancel the pending refresh.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rewindButton = new Button(context);
        rewindButton.setText("后退");
        playButton = new Button(context);
        fastForwardButton = new Button(context);
        fastForwardButton.setText("快进");
        positionView = new TextView(context);
        durationView = new TextView(context);
        timeBar = new SeekBar(context);
        addView(rewindButton);
        addView(playButton);
        addView(fastForwardButton);
        addView(positionView);
        // Zero width with weight 1 lets the time bar take all the width left over by the buttons
        // and the time texts.
        addView(timeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(durationView);

        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            // The new state is the opposite of the current one. An ended or idle player counts as
            // not playing, so a tap in either state always asks to play.
            boolean play = !isPlaying();
            if (play && player.getPlaybackState() == Player.STATE_ENDED) {
                // Pressing play after the end first seeks to position 0 of the current window, so
                // playback starts again instead of staying ended.
                controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), 0);
            }
            controlDispatcher.dispatchSetPlayWhenReady(player, play);
            // Refreshes right away instead of waiting for a player callback.
            updateAll();
        });
        rewindButton.setOnClickListener(v -> seekBy(-REWIND_MS));
        fastForwardButton.setOnClickListener(v -> seekBy(FAST_FORWARD_MS));
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the position text here. Programmatic progress changes
                // leave the text to updateProgress.
                if (fromUser) {
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scrubbing = false;
                if (player != null) {
                    // The seek happens once, on release, to the thumb's position in milliseconds;
                    // dragging alone never seeks.
                    controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), seekBar.getProgress());
                }
                // scrubbing is cleared before this call, so the bar and the text follow the player
                // again.
                updateProgress();
            }
        });
        updateAll();
    }

    public void setPlayer(Player player) {
        // Setting the same player again does nothing, so the listener is never added twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(stateListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(stateListener);
        }
        updateAll();
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        // Null restores the default dispatcher, so controlDispatcher is never null.
        this.controlDispatcher = controlDispatcher == null ? new DefaultDispatcher() : controlDispatcher;
    }

    /** The controls stay on screen whatever the timeout. */
    public void setShowTimeoutMs(int showTimeoutMs) {
    }

    private void seekBy(long offsetMs) {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        // The target is clamped to 0..duration. At 3 s, a 5 s rewind seeks to 0; at 50 s into a 60
        // s item, a 15 s jump seeks to 60 s. When the duration is zero or negative, only the lower
        // bound applies.
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        // dispatchSeekBy receives the absolute target position, not the offset.
        controlDispatcher.dispatchSeekBy(player, player.getCurrentWindowIndex(), Math.max(position, 0));
        updateProgress();
    }

    private boolean isPlaying() {
        // Playing means the player is asked to play and is neither ended nor idle, so buffering
        // while asked to play counts as playing.
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    private void updateAll() {
        playButton.setText(isPlaying() ? "暂停" : "播放");
        boolean enabled = player != null;
        playButton.setEnabled(enabled);
        rewindButton.setEnabled(enabled);
        fastForwardButton.setEnabled(enabled);
        timeBar.setEnabled(enabled);
        updateProgress();
    }

    private void updateProgress() {
        // Any pending refresh is cancelled first, so calls from the listeners and from the loop
        // never leave more than one posted run.
        removeCallbacks(updateProgressAction);
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        durationView.setText(formatTime(duration));
        // The bar's range is the duration in milliseconds cast to int. Positions use the same
        // unit, so the thumb maps directly.
        timeBar.setMax((int) duration);
        if (!scrubbing) {
            positionView.setText(formatTime(position));
            timeBar.setProgress((int) position);
        }
        // The loop continues only while playing and attached to a window. Otherwise the next state
        // change or attach starts it again.
        if (isPlaying() && isAttachedToWindow()) {
            postDelayed(updateProgressAction, PROGRESS_UPDATE_MS);
        }
    }

    private static String formatTime(long ms) {
        // Negative times show as 00:00, and minutes are not rolled into hours, so 3725000 ms shows
        // as 62:05.
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh loop that onDetachedFromWindow stops.
        updateAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
    }
}

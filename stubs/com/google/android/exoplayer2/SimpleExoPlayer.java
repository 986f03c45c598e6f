// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: plays the prepared source through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
  private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private MediaPlayer mediaPlayer;
  private boolean playWhenReady;
  private int state = STATE_IDLE;

  SimpleExoPlayer() {
  }

  /** Opens the source and prepares it; the state goes to READY once MediaPlayer is prepared. */
  public void prepare(MediaSource mediaSource) {
    releasePlayer();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(mp -> {
      if (playWhenReady) {
        mp.start();
      }
      setState(STATE_READY);
    });
    mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
    // As ExoPlayer does, a finished seek reports READY again.
    mediaPlayer.setOnSeekCompleteListener(mp -> setState(STATE_READY));
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      setState(STATE_IDLE);
      return true;
    });
    try {
      // Only the URI's path is opened, so only local files play, whereas ExoPlayer's MediaSource
      // loads any URI it supports.
      mediaPlayer.setDataSource(mediaSource.getUri().getPath());
      setState(STATE_BUFFERING);
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      setState(STATE_IDLE);
    }
  }

  private void setState(int newState) {
    state = newState;
    notifyListeners();
  }

  private void notifyListeners() {
    final boolean play = playWhenReady;
    final int playbackState = state;
    // Listeners hear of changes later on the main thread, as ExoPlayer reports them.
    handler.post(() -> {
      for (EventListener listener : listeners) {
        listener.onPlayerStateChanged(play, playbackState);
      }
    });
  }

  @Override
  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(EventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public void setPlayWhenReady(boolean play) {
    playWhenReady = play;
    if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
      if (play) {
        // Playing again after the end restarts from 0 here, whereas ExoPlayer stays ENDED until a
        // seek.
        if (state == STATE_ENDED) {
          mediaPlayer.seekTo(0);
          state = STATE_READY;
        }
        mediaPlayer.start();
      } else if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
    }
    notifyListeners();
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(int windowIndex, long positionMs) {
    seekTo(positionMs);
  }

  @Override
  public void seekTo(long positionMs) {
    if (mediaPlayer != null && state != STATE_IDLE && state != STATE_BUFFERING) {
      mediaPlayer.seekTo((int) positionMs);
    }
  }

  @Override
  public int getCurrentWindowIndex() {
    return 0;
  }

  @Override
  public long getDuration() {
    // Gives 0 while the duration is unknown, whereas ExoPlayer gives C.TIME_UNSET.
    return mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED) ? mediaPlayer.getDuration() : 0;
  }

  @Override
  public long getCurrentPosition() {
    MediaPlayer mp = mediaPlayer;
    return mp != null && (state == STATE_READY || state == STATE_ENDED) ? mp.getCurrentPosition() : 0;
  }

  private void releasePlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  @Override
  public void release() {
    releasePlayer();
    state = STATE_IDLE;
    listeners.clear();
  }
}

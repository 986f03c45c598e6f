// Stand-in for ExoPlayer 2.8's Player interface: the members PlayAudioActivity and PlayerControlView call.
package com.google.android.exoplayer2;

public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  /** Receives the player's state changes. */
  interface EventListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
  }

  /** An EventListener whose callbacks do nothing until overridden. */
  abstract class DefaultEventListener implements EventListener {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }
  }

  void addListener(EventListener listener);

  void removeListener(EventListener listener);

  int getPlaybackState();

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  void seekTo(int windowIndex, long positionMs);

  void seekTo(long positionMs);

  int getCurrentWindowIndex();

  long getDuration();

  long getCurrentPosition();

  void release();
}

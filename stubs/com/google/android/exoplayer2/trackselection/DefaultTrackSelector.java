// Stand-in for ExoPlayer 2.8's DefaultTrackSelector: MediaPlayer picks the track itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
  /**
   * The factory is ignored here; ExoPlayer's selector builds track selections with it.
   */
  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
  }
}

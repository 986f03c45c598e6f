// Stand-in for ExoPlayer 2.8's TrackSelector: MediaPlayer picks the track itself.
package com.google.android.exoplayer2.trackselection;

/**
 * Empty here; ExoPlayer's TrackSelector declares the track-selection methods.
 */
public abstract class TrackSelector {
}

// Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection: a single audio track needs no adaptation.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
  public static final class Factory implements TrackSelection.Factory {
    /**
     * The meter is ignored; ExoPlayer adapts by bandwidth.
     */
    public Factory(BandwidthMeter bandwidthMeter) {
    }
  }
}

// Stand-in for ExoPlayer 2.8's BandwidthMeter: a type passed along, nothing is measured for local files.
package com.google.android.exoplayer2.upstream;

/**
 * Empty here; ExoPlayer's BandwidthMeter reports a bitrate estimate.
 */
public interface BandwidthMeter {
}

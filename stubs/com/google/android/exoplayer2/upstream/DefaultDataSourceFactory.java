// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: MediaPlayer reads the files itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
  /**
   * All arguments are ignored; ExoPlayer builds data sources from them.
   */
  public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
  }
}

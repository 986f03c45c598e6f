// Stand-in for ExoPlayer 2.8's MediaSource: a media item the stand-in player opens by its Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
  /**
   * ExoPlayer's MediaSource has no such method; only this stub has it.
   */
  Uri getUri();
}

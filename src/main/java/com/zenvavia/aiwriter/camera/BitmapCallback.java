/*
 * Single-method callback that CropImageView calls on the main thread with the copied page bitmap.
 */
package com.zenvavia.aiwriter.camera;

import android.graphics.Bitmap;

/**
 * Receives the result of CropImageView.cropImage; null when there was nothing to crop.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}

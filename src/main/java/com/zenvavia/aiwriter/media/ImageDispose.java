/*
 * Encodes a bitmap into an in-memory PNG byte array.
 */
package com.zenvavia.aiwriter.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions for the stroke video frames.
 */
public class ImageDispose {

    /** The bitmap as PNG bytes, the frame format that StrokeToVideo hands to the encoder. */
    public static byte[] Bitmap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

/*
 * Decodes image files at reduced size and turns them upright from their EXIF tag, converts NV21
 * preview frames to bitmaps, saves bitmaps to files, and matches a bitmap's portrait or landscape
 * shape to a reference. decodeFile and correctOrientation both end in the private rotate, which
 * returns the input unchanged for zero degrees and otherwise a new rotated copy. loadBitmap and
 * correctRotation only delegate.
 */
package com.zenvavia.aiwriter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, saving and turning of the photos taken or picked in the app.
 */
public class BitmapUtils {

    /** Longest side of the reference images that only serve to tell the photo's orientation. */
    private static final int REFERENCE_SIZE = 1024;

    /** Turns a camera preview frame (NV21) into a bitmap. */
    public static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // YuvImage has no direct bitmap output, so the whole frame is compressed to JPEG at
        // quality 100 and decoded back; the result is null if decoding fails.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Writes the bitmap to path in the given format; false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress returns false when the bitmap cannot be encoded, and PNG ignores the
            // quality value. The stream is closed in finally either way.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Decodes the image file upright (its EXIF orientation applied), scaled down; null if unreadable. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions without allocating pixels; for an unreadable
        // file they are not positive, so the loop below stops at sample 1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The loop doubles the sample until the longest side fits REFERENCE_SIZE. For a 4000x3000
        // photo, 4000 and 2000 exceed 1024 and 1000 does not, so sample is 4 and the decode is
        // about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > REFERENCE_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Orientation values other than the three plain rotations, such as the mirrored ones,
            // leave degrees at 0, and so does an EXIF read that throws.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate(bitmap, degrees);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Turns bitmap a quarter so that it lies like the upright reference (portrait or landscape);
     * with no reference it is returned as it is.
     */
    public static Bitmap correctOrientation(Bitmap reference, Bitmap bitmap) {
        if (reference == null || bitmap == null) {
            return bitmap;
        }
        boolean referencePortrait = reference.getHeight() > reference.getWidth();
        boolean bitmapPortrait = bitmap.getHeight() > bitmap.getWidth();
        // A square reference shows no orientation, so the bitmap is left alone; a square bitmap
        // counts as landscape.
        if (reference.getHeight() == reference.getWidth() || referencePortrait == bitmapPortrait) {
            return bitmap;
        }
        // Rotating by 90 swaps width and height, so an 800x600 bitmap against a 600x800 reference
        // comes back 600x800. Only the shape is matched, and the turn is always clockwise.
        return rotate(bitmap, 90);
    }

    public static Bitmap correctRotation(Bitmap reference, Bitmap bitmap) {
        return correctOrientation(reference, bitmap);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels, and the source bitmap is returned to no one but
        // is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

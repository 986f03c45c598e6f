/*
 * Image view whose cropImage reads the current drawable and copies its bitmap, either inline or on
 * a new thread. It then posts the copy, or null, to the main looper for the BitmapCallback.
 */
package com.zenvavia.aiwriter.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the cropped page and hands out a copy of it. With inBackground the copy is made on a
 * worker thread; the callback always runs on the main thread.
 */
public class CropImageView extends ImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cropImage(final BitmapCallback callback, boolean inBackground) {
        // The drawable is read when cropImage is called, so changing the image afterwards does not
        // affect this crop.
        final Drawable drawable = getDrawable();
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable crop = new Runnable() {
            @Override
            public void run() {
                Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                // A missing drawable, a drawable that is not a bitmap, or an already recycled
                // bitmap all give null; otherwise the copy is ARGB_8888 and immutable.
                final Bitmap result = source != null && !source.isRecycled()
                        ? source.copy(Bitmap.Config.ARGB_8888, false) : null;
                // The result is posted even when inBackground is false, so the callback always
                // runs after cropImage has returned.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapReady(result);
                    }
                });
            }
        };
        if (inBackground) {
            new Thread(crop).start();
        } else {
            crop.run();
        }
    }
}

/*
 * Draws a light grey full ring as the track and a coloured arc over it. The arc's sweep is
 * proportional to the stored progress.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a progress of 0 to 100. setmProgress may be called from any
 * thread: the ring is redrawn through postInvalidate.
 */
public class CirclePgBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * It is volatile because setmProgress may write it off the UI thread while onDraw reads it.
     */
    private volatile double mProgress;

    public CirclePgBar(Context context) {
        this(context, null);
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setmProgress(Double progress) {
        // The value is clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x15, 0x3c, 0x96));
        // The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so a
        // progress of 25 sweeps 90 degrees round to the right-hand side.
        canvas.drawArc(oval, -90, (float) (mProgress * 3.6), false, paint);
    }
}

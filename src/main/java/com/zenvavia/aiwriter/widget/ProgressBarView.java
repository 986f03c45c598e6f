/*
 * Draws a plain horizontal bar filled from the left edge in proportion to a 0–100 progress value,
 * in red unless setColor changes it. onSizeChanged caches the view size, and the fill width is
 * recomputed on every draw after setProgress invalidates.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View {

    private int progress;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);//防抖动
        paint.setAntiAlias(true);//抗锯齿
        paint.setStrokeWidth(10);
        // 设置画笔颜色
        paint.setColor(Color.RED);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h,oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses integer math. With width 300 and progress 45, the fill ends at 300*45/100 = 135 px.
        // Multiplying before dividing keeps small percentages from truncating to zero.
        canvas.drawRect(0f, 0f, viewWidth * progress / 100, viewHeight, paint);
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();//重绘
    }

    public void setColor(int color) {
        // Takes effect on the next draw, because no invalidate is issued here.
        paint.setColor(color);
    }
}

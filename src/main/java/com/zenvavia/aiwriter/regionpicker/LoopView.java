/*
 * Custom view that draws up to five items around currentItem, with all sizes derived from a 16 sp
 * text size. A touch gesture is measured from down to up and rounded to whole item steps.
 * setCurrentItem clamps the index, redraws and notifies the listener, while setArrayList and
 * initView redraw without notifying.
 */
package com.zenvavia.aiwriter.regionpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the current item sits in the middle, its neighbours above and below.
 * Dragging moves it by whole items; the listener hears each new position.
 */
public class LoopView extends View {

    /**
     * An odd count, so one item sits in the centre with two rows above it and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemSelectedListener listener;
    private int currentItem;
    private float itemHeight;
    private float downY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        // Each row is twice the text size, so with 48 px text a row is 96 px and the view is 480
        // px tall.
        itemHeight = textSize * 2;
    }

    /** A null list empties the wheel. */
    public void setArrayList(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // An index still inside the new list is kept, an index past its end resets to 0, and
        // neither case calls the listener.
        if (currentItem >= items.size()) {
            currentItem = 0;
        }
        invalidate();
    }

    public void initView() {
        currentItem = 0;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the position (kept inside the list) and tells the listener. */
    public void setCurrentItem(int position) {
        // An empty wheel ignores the call, leaving currentItem unchanged and the listener
        // uncalled.
        if (items.isEmpty()) {
            return;
        }
        // The position is clamped into 0..size-1, so with 4 items, 10 becomes 3 and -2 becomes 0.
        currentItem = Math.max(0, Math.min(position, items.size() - 1));
        invalidate();
        if (listener != null) {
            listener.onItemSelected(currentItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the parent's spec and always fits five rows.
        setMeasuredDimension(width, (int) (itemHeight * VISIBLE_ITEMS));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Dragging up moves forward: a 150 px upward drag with 96 px rows rounds 1.56 to 2
                // steps.
                int steps = Math.round((downY - event.getY()) / itemHeight);
                if (steps != 0) {
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            // Rows beyond either end of the list are left empty.
            if (index < 0 || index >= items.size()) {
                continue;
            }
            // The baseline is lowered by a third of the text size, which roughly centres each line
            // in its row.
            float y = centerY + offset * itemHeight + textPaint.getTextSize() / 3;
            canvas.drawText(items.get(index), centerX, y, offset == 0 ? centerPaint : textPaint);
        }
    }
}

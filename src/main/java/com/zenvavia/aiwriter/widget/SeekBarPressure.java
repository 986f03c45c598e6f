/*
 * A two-thumb range slider whose thumbs mark a low and a high percentage along a track. onMeasure
 * turns progressLow and progressHigh into thumb centre positions, and onTouchEvent moves those
 * centres from finger input. onDraw paints the track, the selected span and the thumbs, then
 * converts the centres back into whole percentages in lowValue and highValue. When the finger
 * lifts, the listener receives those two values, so the reported range is the one computed by the
 * last draw. Thumb centres stay within thumbWidth/2 and trackWidth + thumbWidth/2, so each thumb
 * remains fully inside the view.
 */
package com.zenvavia.aiwriter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvavia.aiwriter.R;

import java.math.BigDecimal;

public class SeekBarPressure extends View {
    private int viewWidth;
    private double leftThumbX = 0; //左边控制按钮的位置
    private double rightThumbX = 0; //右边控制按钮的位置
    private int trackWidth = 0;  //bar 条的长度
    private Drawable backgroundTrack; //普通状态的 track
    private Drawable progressTrack; // 选中的 track
    private Drawable leftThumb;  // 左边指示物
    private Drawable rightThumb; // 右边指示物
    private int trackHeight;  //track的 高度
    private int thumbHeight;  //thumb 高度
    private int thumbWidth; // thumb 宽度
    /**
     * The vertical inset of the track inside the thumb-high view, and also the top of the touch
     * band in getTouchedThumb.
     */
    private int topMargin = 20; // track 与顶部的距离

    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed,
            android.R.attr.state_window_focused};

    /**
     * The region code from getTouchedThumb for the current gesture, from 0 to 5. Only codes 1 and
     * 2 move a thumb during ACTION_MOVE.
     */
    private int touchedThumb = 0; //哪个 Thumb 被触摸了
    private OnRangeChangeListener listener;
    /**
     * Percentages from 0 to 100 that onMeasure and the setters map onto thumb positions. The
     * defaults span the full track.
     */
    private double progressLow = 0;
    private double progressHigh = 100;

    private boolean changed = false;// MotionEvent.ACTION_UP 跟 MotionEvent.ACTION_DOWN 之间有没有滑动

    /**
     * Whole percentages derived in onDraw from the thumb positions and sent to the listener on
     * ACTION_UP.
     */
    private long lowValue;
    private long highValue;

    public SeekBarPressure(Context c) {
        this(c, null);
    }

    public SeekBarPressure(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public SeekBarPressure(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        Resources resources = getResources();

        // Both tracks are colour drawables and both thumbs use the same image, whose intrinsic
        // size sets the thumb box.
        backgroundTrack = resources.getDrawable(R.color.color_c1c1c2);
        progressTrack = resources.getDrawable(R.color.white);
        leftThumb = resources.getDrawable(R.drawable.weike_seek_thumb);
        rightThumb = resources.getDrawable(R.drawable.weike_seek_thumb);
        leftThumb.setState(EMPTY_STATE_SET);
        rightThumb.setState(EMPTY_STATE_SET);

        viewWidth = backgroundTrack.getIntrinsicWidth();
        trackHeight = backgroundTrack.getIntrinsicHeight();
        thumbWidth = leftThumb.getIntrinsicWidth();
        thumbHeight = leftThumb.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec size whatever its mode, and height is always the
        // thumb height.
        viewWidth = measureSize(widthMeasureSpec);
        // 初始化滑块位置
        rightThumbX = viewWidth - thumbWidth / 2;
        leftThumbX = thumbWidth / 2;
        // 重新计算控制器滑动的范围
        trackWidth = viewWidth - thumbWidth;
        leftThumbX = roundTo2Decimals(progressLow / 100 * trackWidth) + thumbWidth / 2;
        rightThumbX = roundTo2Decimals(progressHigh / 100 * trackWidth) + thumbWidth / 2;
        setMeasuredDimension(viewWidth, thumbHeight);
    }

    private int measureSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        paint.setTextSize(20);

        // 画bar的背景
        int topPadding = topMargin;
        // The track is inset by topMargin at both top and bottom. With thumbHeight 60, the track
        // runs from y=20 to y=40.
        int bottomPadding =  thumbHeight - topMargin;
        backgroundTrack.setBounds(thumbWidth / 2, topPadding, viewWidth - thumbWidth / 2, bottomPadding);
        backgroundTrack.draw(canvas);

        // 画被选中的bar
        progressTrack.setBounds((int) leftThumbX, topPadding, (int) rightThumbX, bottomPadding);
        progressTrack.draw(canvas);

        // 画左边控制点
        leftThumb.setBounds((int) (leftThumbX - thumbWidth / 2), 0, (int) (leftThumbX + thumbWidth / 2), thumbHeight);
        leftThumb.draw(canvas);

        // 画右边控制点
        rightThumb.setBounds((int) (rightThumbX - thumbWidth / 2), 0, (int) (rightThumbX + thumbWidth / 2), thumbHeight);
        rightThumb.draw(canvas);

        // 求出左右两边当前滑到的比例值
        double lowValueD = roundTo2Decimals((leftThumbX - thumbWidth / 2) * 100 / trackWidth);
        double highValueD = roundTo2Decimals((rightThumbX - thumbWidth / 2) * 100 / trackWidth);

        lowValue = new Double(lowValueD).longValue();
        highValue = new Double(highValueD).longValue();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Compares the raw action, so only DOWN, MOVE and UP take effect. Any other action is
        // still consumed by the final return true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (listener != null) {
                listener.onTouchDown();
                changed = true;
            }

            // A tap on the background (codes 3 and 4) jumps the nearer thumb to the finger. The
            // gesture code stays 3 or 4, so the moves that follow do not drag that thumb.
            touchedThumb = getTouchedThumb(event);
            if (touchedThumb == 1) {
                leftThumb.setState(PRESSED_STATE_SET);
            } else if (touchedThumb == 2) {
                rightThumb.setState(PRESSED_STATE_SET);
            } else if (touchedThumb == 3) {
                leftThumb.setState(PRESSED_STATE_SET);
                // Clamps the jump so the left centre never leaves the range from thumbWidth/2 to
                // trackWidth + thumbWidth/2.
                if (event.getX() < 0 || event.getX() <= thumbWidth / 2) {
                    leftThumbX = thumbWidth / 2;
                } else if (event.getX() > viewWidth - thumbWidth / 2) {
                    leftThumbX = trackWidth + thumbWidth / 2;
                } else {
                    leftThumbX = roundTo2Decimals(event.getX());
                }
            } else if (touchedThumb == 4) {
                rightThumb.setState(PRESSED_STATE_SET);
                if (event.getX() >= viewWidth - thumbWidth / 2) {
                    rightThumbX = trackWidth + thumbWidth / 2;
                } else {
                    rightThumbX = roundTo2Decimals(event.getX());
                }
            }
            invalidateView();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            changed = true;

            // Dragging the left thumb past the right one pushes the right one along, so leftThumbX
            // <= rightThumbX after each move. Dragging to the far right puts both thumbs at the
            // end.
            if (touchedThumb == 1) {
                if (event.getX() < 0 || event.getX() <= thumbWidth / 2) {
                    leftThumbX = thumbWidth / 2;
                } else if (event.getX() >= viewWidth - thumbWidth / 2) {
                    leftThumbX = trackWidth + thumbWidth / 2;
                    rightThumbX = leftThumbX;
                } else {
                    leftThumbX = roundTo2Decimals(event.getX());
                    if (rightThumbX - leftThumbX <= 0) {
                        if (leftThumbX <= trackWidth + thumbWidth / 2) {
                            rightThumbX = leftThumbX;
                        } else {
                            rightThumbX = trackWidth + thumbWidth / 2;
                        }
                    }
                }
            } else if (touchedThumb == 2) {
                // Mirrors the left case: dragging the right thumb below the left one carries the
                // left one down, and pulling to the far left collapses both at the start.
                if (event.getX() < thumbWidth / 2) {
                    leftThumbX = thumbWidth / 2;
                    rightThumbX = leftThumbX;
                } else if (event.getX() > viewWidth - thumbWidth / 2) {
                    rightThumbX = trackWidth + thumbWidth / 2;
                } else {
                    rightThumbX = roundTo2Decimals(event.getX());
                    if (rightThumbX - leftThumbX <= 0) {
                        if (rightThumbX >= thumbWidth / 2) {
                            leftThumbX = rightThumbX;
                        } else {
                            leftThumbX = thumbWidth / 2;
                        }
                    }
                }
            }
            invalidateView();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            changed = false;
            // Thumbs return to the unpressed look before the listener callbacks run.
            leftThumb.setState(EMPTY_STATE_SET);
            rightThumb.setState(EMPTY_STATE_SET);
            if (listener != null) {
                listener.onTouchUp();
            }
            if (listener != null && !changed) {
                // The values come from the last onDraw, so they reflect the positions drawn after
                // the final move.
                listener.onRangeChanged(this, Math.round(lowValue), Math.round(highValue));
            }
        }
        // Consumes every event so the view keeps receiving the rest of the gesture after DOWN.
        return true;
    }

    /**
     * 判断触摸在哪个 Thumb 上
     */
    public int getTouchedThumb(MotionEvent event) {
        // The hit band spans y from topMargin to topMargin + thumbHeight. Any touch outside it
        // falls through to 5.
        int topPadding = topMargin;
        int bottomPadding = topMargin + thumbHeight;
        // 1 触摸在左边 thumb 上，2 触摸在右边 thumb 上，3 触摸在靠近左边 thumb 的背景上，
        // 4 触摸在靠近右边 thumb 的背景上，0 bar 区域内的其他位置，5 bar 区域外
        if (event.getY() >= topPadding && event.getY() <= bottomPadding) {
            // Thumbs are tested before the background, and the left thumb first, so overlapping
            // thumbs resolve to the left one.
            if (event.getX() >= leftThumbX - thumbWidth / 2 && event.getX() <= leftThumbX + thumbWidth / 2) {
                return 1;
            }
        }
        if (event.getY() >= topPadding && event.getY() <= bottomPadding) {
            if (event.getX() >= rightThumbX -  thumbWidth / 2 && event.getX() <= rightThumbX + thumbWidth / 2) {
                return 2;
            }
        }

        if (event.getY() >= topPadding && event.getY() <= bottomPadding) {
            if (event.getX() >= 0 && event.getX() < leftThumbX - thumbWidth / 2) {
                return 3;
            }
            // The background is split at the midpoint of the two centres: the left part gives 3
            // and the right part gives 4. With centres at 135 and 335 the split is at 235, so a
            // tap at x=200 returns 3.
            if (event.getX() > leftThumbX + thumbWidth / 2 && event.getX() <= (rightThumbX + leftThumbX) / 2) {
                return 3;
            }
        }

        if (event.getY() >= topPadding && event.getY() <= bottomPadding) {
            if (event.getX() > (rightThumbX + leftThumbX) / 2 && event.getX() < rightThumbX - thumbWidth / 2) {
                return 4;
            }
            if (event.getX() > rightThumbX + thumbWidth / 2 && event.getX() <= viewWidth) {
                return 4;
            }
        }
        if (event.getX() >= 0 && event.getX() <= viewWidth && event.getY() >= topPadding && event.getY() <= bottomPadding)
            return 0;
        return 5;
    }

    private void invalidateView() {
        invalidate();
    }

    public void setProgressLow(double progress) {
        progressLow = progress;
        // 重新计算滑动位置
        leftThumbX = roundTo2Decimals(progressLow / 100 * trackWidth) + thumbWidth / 2;
        changed = true;
        invalidateView();
    }

    public void setProgressHigh(double progress) {
        progressHigh = progress;
        // 重新计算滑动位置
        rightThumbX = roundTo2Decimals(progressHigh / 100 * trackWidth) + thumbWidth / 2;
        changed = true;
        invalidateView();
    }

    /**
     * 设置监听
     */
    public void setOnSeekBarChangeListener(OnRangeChangeListener l) {
        listener = l;
    }

    /**
     * Progress 改变监听接口
     */
    public interface OnRangeChangeListener {
        /**
         * 结束滑动时回调
         */
        void onRangeChanged(SeekBarPressure bar, long minValue, long maxValue);

        /**
         * 按下时回调
         */
        void onTouchDown();

        /**
         * 抬起时回调
         */
        void onTouchUp();
    }

    // 保留两位小数
    public static double roundTo2Decimals(double val) {
        // Rounds half up to two decimals, so 115.456 becomes 115.46.
        BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}

/*
 * Touch handling is split between two methods. onInterceptTouchEvent watches a gesture while the
 * child handles it and takes the gesture over once a downward pull past the touch slop starts at
 * the child's top. onTouchEvent then moves the child and decides what happens on release. The
 * refreshing flag blocks new pulls until finishRefresh clears it. The spinner header is added
 * after inflation, so the content child stays at index 0.
 */
package com.zenvavia.aiwriter.widget.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenvavia.aiwriter.widget.smartrefresh.api.RefreshLayout;
import com.zenvavia.aiwriter.widget.smartrefresh.listener.RefreshListener;

/**
 * Pull-to-refresh container around one scrolling child (the list). Pulling the child down while
 * it is at its top moves it down with the finger; letting go after at least 64 dp starts a
 * refresh: a spinner shows and the listener is called. finishRefresh() hides the spinner.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshListener refreshListener;
    private ProgressBar header;
    private boolean refreshing = false;
    /**
     * True from the moment a downward pull is recognised until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean pulling = false;
    private float downY;
    private final int touchSlop;
    private final int triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is 64 dp converted to pixels; the touch slop above comes already
        // scaled from the platform.
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so content() still finds the list at index 0. Until
        // this runs, header is null.
        header = new ProgressBar(getContext());
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Clears the flag even if no refresh is running, and returns this so calls can be chained.
        refreshing = false;
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View content = content();
        // canScrollVertically(-1) returning false means the child is already at its top, so a
        // downward drag can only be a pull.
        return !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement beyond the slop counts. Upward or sideways drags stay
                // with the child.
                if (ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes over the rest of the gesture: the child receives ACTION_CANCEL and
        // later events come to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down event keeps the gesture here when no child consumed it, for
                // example on an empty area.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Recognises a pull for gestures that reached this view directly rather than
                // through interception.
                if (!pulling && ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                if (pulling && content != null) {
                    // The child follows at half the finger distance, so a 200 px drag moves it 100
                    // px. It never moves above its resting position.
                    content.setTranslationY(Math.max(0, ev.getY() - downY) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (content != null) {
                        content.setTranslationY(0);
                    }
                    // The trigger compares the finger distance, not the halved translation. With
                    // 64 dp at density 2, a 128 px drag starts a refresh while the list has moved
                    // only 64 px. A cancel never starts a refresh.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY >= triggerDistance) {
                        startRefresh();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startRefresh() {
        refreshing = true;
        header.setVisibility(View.VISIBLE);
        // bringToFront keeps the spinner drawn above the list.
        header.bringToFront();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}

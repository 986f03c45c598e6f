/*
 * Lays the children side by side: the first is stretched to the view's width and the menu items
 * follow it past the right edge. The menu is revealed by scrolling this view's content
 * horizontally, where scrollX 0 is closed and scrollX equal to the menu width is open. The open
 * flag survives relayout, because onLayout scrolls back to the open position.
 */
package com.zenvavia.aiwriter.widget.swipemenu

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * A row whose first child fills the width and whose other children form a menu to its right,
 * revealed by swiping left. Releasing past half the menu width opens it, otherwise it closes; every
 * change between open and closed is reported through the OnChangeListener.
 */
class SwipeMenuLayout : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    interface OnChangeListener {
        fun onChange()
    }

    private var listener: OnChangeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    /**
     * Changed only through setOpen, so the listener fires only on real changes between open and
     * closed.
     */
    private var open = false

    fun setOnChangeListener(listener: OnChangeListener) {
        this.listener = listener
    }

    fun open() {
        // Jumps without animation. open() and close() can be called from code as well as on
        // release.
        scrollTo(menuWidth(), 0)
        setOpen(true)
    }

    fun close() {
        scrollTo(0, 0)
        setOpen(false)
    }

    private fun setOpen(value: Boolean) {
        if (open != value) {
            open = value
            listener?.onChange()
        }
    }

    /**
     * The sum of the measured widths of the visible menu children, so it depends on an earlier
     * measure pass.
     */
    private fun menuWidth(): Int {
        var w = 0
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) w += child.measuredWidth
        }
        return w
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        if (childCount > 0) {
            val content = getChildAt(0)
            // The content is measured against the parent's specs, and its height sets the row
            // height.
            measureChild(content, widthMeasureSpec, heightMeasureSpec)
            height = content.measuredHeight
        }
        val exact = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            val w = child.layoutParams.width
            // A menu item gets exactly its layout width when that is a positive pixel value.
            // MATCH_PARENT and WRAP_CONTENT are negative, so items using them size to their
            // content. Every item is forced to the content's height.
            child.measure(if (w > 0) MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                    else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), exact)
        }
        // The row width is the content's measured width. The menu adds nothing because it sits
        // off-screen.
        setMeasuredDimension(resolveSize(if (childCount > 0) getChildAt(0).measuredWidth else 0, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // The content takes the full given width, so the first menu item starts at the right
            // edge. In a 360 px row with menu items 80 px and 100 px wide, they sit at 360..440
            // and 440..540, and opening scrolls by 180.
            val w = if (i == 0) r - l else child.measuredWidth
            child.layout(x, 0, x + w, b - t)
            x += w
        }
        // Reapplies the open scroll after layout, since the menu widths may have changed.
        if (open) scrollTo(menuWidth(), 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            // Horizontal movement either way beyond the slop starts a drag; vertical movement
            // alone never does.
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > touchSlop) {
                dragging = true
                // Stops a parent, such as a list, from taking the gesture to scroll once a swipe
                // has started.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves by the finger's step since the last event, clamped between closed (0) and
                // fully open (the menu width). With a 180 px menu, a 30 px move to the left from
                // scrollX 100 gives 130.
                val x = Math.max(0, Math.min(menuWidth(), scrollX + (lastX - ev.x).toInt()))
                scrollTo(x, 0)
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snaps at half the menu width. With a 180 px menu, releasing at 91 opens it and
                // releasing at 90 closes it.
                if (scrollX > menuWidth() / 2) open() else close()
                dragging = false
            }
        }
        // Consumes every event, so the rest of the gesture keeps coming here after the down.
        return true
    }
}

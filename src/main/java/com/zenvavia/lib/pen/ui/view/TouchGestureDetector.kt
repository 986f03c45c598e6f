/*
 * Turns raw touch events into pan, pinch-zoom and fling callbacks on a GestureListener. A
 * ScaleGestureDetector sees every event first and reports pinch factors. Single-finger movement is
 * tracked by pointer id, so the reference finger can change when one lifts. A VelocityTracker
 * lives from down to up or cancel and decides whether a fling is reported. Callers read isDragging
 * and isScaling to tell whether a gesture is in progress.
 */
package com.zenvavia.lib.pen.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.ViewConfiguration

class TouchGestureDetector(context: Context, private val listener: GestureListener) {


    /**
     * -1 means no finger is being tracked.
     */
    private var activePointerId = INVALID_POINTER_ID
    /**
     * Recomputed after every event from activePointerId.
     */
    private var activePointerIndex = 0
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * With a slop of zero, the first move after a down always counts as a drag.
     */
    private val touchSlop = 0f
    /**
     * Minimum fling speed from ViewConfiguration, in pixels per second.
     */
    private val minFlingVelocity: Float
    private var velocityTracker: VelocityTracker? = null
    private var isDraggingFlag = false


    private val scaleDetector: ScaleGestureDetector

    val isDragging: Boolean
        get() = isDraggingFlag

    val isScaling: Boolean
        get() = scaleDetector.isInProgress


    init {
        val configuration = ViewConfiguration.get(context)
        minFlingVelocity = configuration.scaledMinimumFlingVelocity.toFloat()
        val scaleListener = object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scaleFactor = detector.scaleFactor
                // Returning false tells ScaleGestureDetector the event was not handled, so it
                // keeps accumulating the pinch until a usable factor appears.
                if (java.lang.Float.isNaN(scaleFactor) || java.lang.Float.isInfinite(scaleFactor))
                    return false

                listener.onScale(scaleFactor, detector.focusX, detector.focusY)
                return true
            }

            // Returning true lets every pinch proceed to onScale.
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {}
        }
        scaleDetector = ScaleGestureDetector(context, scaleListener)
    }

    /**
     * If the stored index is invalid, getX throws and the primary pointer's position is used
     * instead.
     */
    private fun getActiveX(ev: MotionEvent): Float {
        try {
            return ev.getX(activePointerIndex)
        } catch (e: Exception) {
            return ev.x
        }

    }

    private fun getActiveY(ev: MotionEvent): Float {
        try {
            return ev.getY(activePointerIndex)
        } catch (e: Exception) {
            return ev.y
        }

    }

    /**
     * The scale detector sees each event before drag tracking; an IllegalArgumentException from
     * either is swallowed and the event is still reported as handled.
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            scaleDetector.onTouchEvent(ev)
            return handleTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            return true
        }

    }

    private fun handleTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // The first finger becomes the tracked pointer, and a fresh velocity tracker
                // starts for this gesture.
                activePointerId = ev.getPointerId(0)
                velocityTracker = VelocityTracker.obtain()
                if (null != velocityTracker)
                    velocityTracker!!.addMovement(ev)

                lastTouchX = getActiveX(ev)
                lastTouchY = getActiveY(ev)
                isDraggingFlag = false
            }

            MotionEvent.ACTION_MOVE -> {
                val x = getActiveX(ev)
                val y = getActiveY(ev)
                // The delta is measured from the last recorded position; a move from (10,10) to
                // (13,14) gives dx 3, dy 4, distance 5.
                val dx = x - lastTouchX
                val dy = y - lastTouchY

                if (!isDraggingFlag) {
                    isDraggingFlag = Math.sqrt((dx * dx + dy * dy).toDouble()) >= touchSlop
                }

                if (isDraggingFlag) {
                    // Scrolling needs exactly one finger, but the last position still updates
                    // during a pinch so no jump follows when a finger lifts.
                    if (ev.pointerCount == 1) {
                        listener.onScroll(dx, dy)
                    }
                    lastTouchX = x
                    lastTouchY = y
                    if (null != velocityTracker) {
                        velocityTracker!!.addMovement(ev)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                activePointerId = INVALID_POINTER_ID
                val tracker = velocityTracker
                if (isDraggingFlag && null != tracker) {
                    lastTouchX = getActiveX(ev)
                    lastTouchY = getActiveY(ev)

                    tracker!!.addMovement(ev)
                    // Units of 1000 give velocities in pixels per second, matching
                    // minFlingVelocity.
                    tracker.computeCurrentVelocity(1000)

                    val vX = tracker.xVelocity
                    val vY = tracker.yVelocity

                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        // A fling is reported only if the faster axis reaches the minimum, and it
                        // passes the velocities with their signs flipped.
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY)
                    }
                }

                // The tracker is recycled after each gesture and obtained again on the next down.
                if (null != velocityTracker) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                activePointerId = INVALID_POINTER_ID
                if (null != velocityTracker) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = getPointerIndex(ev.action)
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers, and the last position resets so the next delta starts from that
                    // finger.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    activePointerId = ev.getPointerId(newPointerIndex)
                    lastTouchX = ev.getX(newPointerIndex)
                    lastTouchY = ev.getY(newPointerIndex)
                }
            }
            else -> {
            }
        }

        // findPointerIndex returns -1 when the id is absent, which makes getActiveX and getActiveY
        // fall back to the primary pointer.
        activePointerIndex = ev.findPointerIndex(if (activePointerId != INVALID_POINTER_ID) activePointerId else 0)
        return true
    }

    fun getPointerIndex(action: Int): Int {
        // For ACTION_POINTER_UP on the second pointer, action 0x0106 masked with 0xff00 and
        // shifted by 8 gives index 1.
        return (action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
    }

    companion object {
        /** 无效pointerID  */
        private val INVALID_POINTER_ID = -1
    }

}

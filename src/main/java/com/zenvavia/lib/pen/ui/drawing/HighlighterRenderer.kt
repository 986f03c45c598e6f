/*
 * Draws highlighter ink in two ways. drawStroke rebuilds a saved stroke as quadratic curves
 * through the midpoints of its dots, maps the finished path with dotMatrix and paints it at low
 * alpha. drawDot grows one shared path with straight segments as live dots arrive. It redraws that
 * path on a separate mark layer, wiping the layer first, and on PEN_UP copies the layer onto the
 * page canvas. The path and lastX, which reset() sets back to 0, carry state between drawDot
 * calls, so the dots of one stroke must arrive in order.
 */
package com.zenvavia.lib.pen.ui.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.tqltech.tqlpencomm.Dot

class HighlighterRenderer {
    private var downX = 0f
    private var downY = 0f
    private var offsetX = -1f
    private var offsetY = -1f
    private var lastX = 0f
    private var lastY = 0f
    private val path: Path = Path()

    private var markX = -1f
    private var markY = -1f

    private val clearPaint = Paint()

    init {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * After this, lastX and lastY are 0, which drawDot treats as having no previous point.
     */
    fun reset() {
        offsetY = 0f
        offsetX = offsetY
        downY = -1f
        downX = downY
        markX = downY
        markY = downY
        lastY = offsetX
        lastX = offsetX
    }

    fun drawStroke(canvas: Canvas, stroke: PenStroke, dotMatrix: Matrix, paint: Paint?) {
        val path = Path()
        val num= stroke.list.size
        for (i in 0 until num) {
            val unit = stroke.list[i]
            if (i == 0) {
                path.moveTo(unit.x.toFloat(), unit.y.toFloat())
            } else {
                val prev = stroke.list[i - 1]
                // Each earlier dot is the control point, and the curve ends halfway to the current
                // dot. For example, prev (10,20) and unit (30,40) end at (20,30). The path
                // therefore stops at the midpoint of the last two dots.
                path.quadTo(
                        prev.x.toFloat(),
                        prev.y.toFloat(),
                        (prev.x + unit.x) / 2.0f,
                        (prev.y + unit.y) / 2.0f
                )
            }
        }
        // The path is built from raw dot coordinates and mapped through dotMatrix once, after it
        // is complete.
        path.transform(dotMatrix)
        // Alpha 63 of 255 is about a quarter opacity. This call changes the caller's paint, and it
        // throws if paint is null.
        paint!!.alpha = 63
        canvas.drawPath(path, paint)
    }

    fun drawDot(
            bitmapCanvas: Canvas,
            dot: DotUnit,
            paint: Paint?,
            markBitmap: Bitmap,
            markCanvas: Canvas
    ) {
        val x = dot.x.toFloat()
        val y = dot.y.toFloat()
        // A new path begins on PEN_DOWN, or when lastX is 0 after reset(). A dot whose x is
        // exactly 0 also restarts the path.
        if (dot.type == Dot.DotType.PEN_DOWN || lastX == 0f) {
            path.reset()
            reset()
            path.moveTo(x, y)
        } else {
            // Live dots are joined with straight lines, unlike the curves that drawStroke uses.
            path.lineTo(x, y)
        }
        lastX = x
        lastY = y
        // The layer is wiped and the whole path drawn once per dot, so drawing the growing path
        // again does not stack paint on the layer.
        markCanvas.drawPaint(clearPaint)
        markCanvas.drawPath(path, paint)
        // markBitmap is drawn at the origin, so it is expected to line up with the bitmap behind
        // bitmapCanvas. It is then cleared, and reset() starts the next stroke fresh.
        if (dot.type == Dot.DotType.PEN_UP) {
            bitmapCanvas.drawBitmap(markBitmap, 0.0f, 0.0f, null)
            markCanvas.drawPaint(clearPaint)
            reset()
        }
    }

}

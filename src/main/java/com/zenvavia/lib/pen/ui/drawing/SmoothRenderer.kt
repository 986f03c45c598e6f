/*
 * Draws pen ink as smoothed quadratic curves. drawStroke rebuilds a stored stroke in one pass and
 * maps it with dotMatrix. drawDot extends a single shared path one dot at a time and draws all of
 * it with the caller's paint on each call. prevX and prevY link consecutive drawDot calls, and
 * reset() returns them to 0, so the next dot starts a new path.
 */
package com.zenvavia.lib.pen.ui.drawing

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.tqltech.tqlpencomm.Dot

class SmoothRenderer : BaseRenderer(){

    private var prevX = 0f
    private var prevY = 0f
    private var currentX = -1f
    private var currentY = -1f
    private val path: Path = Path()
    private var pointCount = 0
    private var maxPoints = 600

    fun reset() {
        prevX = 0f
        prevY = 0f
        currentX = -1f
        currentY = -1f
    }


    fun drawStroke(canvas: Canvas, stroke: PenStroke,dotMatrix: Matrix,paint: Paint?) {
        val path = Path()

        val num = stroke.list.size
        for (i in 0 until num) {
            val unit = stroke.list[i]
            if (i == 0) {
                path.moveTo(unit.x.toFloat(), unit.y.toFloat())
            } else {
                val prev = stroke.list[i - 1]
                path.quadTo(
                        prev.x.toFloat(),
                        prev.y.toFloat(),
                        (prev.x + unit.x) / 2.0f,
                        (prev.y + unit.y) / 2.0f
                )
            }
        }
        path.transform(dotMatrix)
        canvas.drawPath(path, paint)
    }

    fun drawDot(canvas: Canvas, dot: DotUnit, paint: Paint?) {
        val x = dot.x.toFloat()
        val y = dot.y.toFloat()
        // A new path begins on PEN_DOWN or when prevX is 0, which is the state after reset() or at
        // construction.
        if (dot.type == Dot.DotType.PEN_DOWN || prevX == 0f) {
            path.reset()
            path.moveTo(x, y)
        } else {
            // For example, prev (10,10) and a new dot (20,30) use (10,10) as the control point and
            // end at (15,20).
            path.quadTo(
                    prevX,
                    prevY,
                    (prevX + x) / 2.0f,
                    (prevY + y) / 2.0f
            )
            // Remember the midpoint the curve ended on
            currentX = (prevX + x) / 2.0f
            currentY = (prevY + y) / 2.0f
        }
        ++pointCount
        prevX = x
        prevY = y
        // Each call draws the full path from the start of the stroke, not just the new segment.
        // Whether the canvas is cleared between calls is up to the caller.
        canvas.drawPath(path, paint)
    }

}

/*
 * Erases ink. The internal paint uses the CLEAR transfer mode, so every path drawn with it removes
 * pixels. drawStroke replays a saved eraser stroke as midpoint curves, while drawDot extends a
 * live path for eraser dots only. handleMotionEvent turns touch events into eraser dots. It sends
 * each dot to PenDotCacheHelper after undoing both bitmapMatrix and dotMatrix, and it draws the
 * dot after undoing bitmapMatrix alone. Cursor holds the touch position, radius and visibility,
 * which this class only updates.
 */
package com.zenvavia.lib.pen.ui.drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenDot
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.util.TimeUtil
import com.tqltech.tqlpencomm.Dot

class PenRenderer {
    private var strokeWidth: Float = 40f
    /**
     * Multiplies every width given to the paint and the cursor radius. setBaseWidth reads it at
     * call time, so scale should be set before that call.
     */
    var scale: Float = 1.0f
    var pageId: Int = 0

    val cursor: Cursor = Cursor()

    private val path: Path = Path()

    private var prevX = 0f
    private var prevY = 0f
    private var currentX = -1f
    private var currentY = -1f
    /**
     * Twice the width passed to setBaseWidth. handleMotionEvent divides it by the bitmap zoom to
     * get each dot's force.
     */
    private var baseWidth: Float = 40f ;

    private val paint: Paint = Paint()


    fun setBaseWidth(width : Float){
        // For example, width 10 with scale 1.5 gives baseWidth 20, strokeWidth 30 and cursor
        // radius 15, so the cursor radius stays half the stroke width.
        baseWidth = width * 2f
        strokeWidth = baseWidth * scale
        paint.strokeWidth = strokeWidth
        cursor.radius = scale * width
    }

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 0.3f
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun drawStroke(
            canvas: Canvas,
            stroke: PenStroke,
            dotMatrix: Matrix,
            paint: Paint?
    ) {
        val path = Path()

        val num = stroke.list.size
        for (i in 0 until num) {
            val unit = stroke.list[i]
            if (i == 0) {
                // The whole stroke is drawn with the internal clearing paint, at the first dot's f
                // value times scale.
                this.paint.strokeWidth = unit.f * scale

                path.moveTo(unit.x.toFloat(), unit.y.toFloat())
            } else {
                val prev: PenDot = stroke.list[i - 1]
                path.quadTo(
                        prev.x.toFloat(),
                        prev.y.toFloat(),
                        (prev.x + unit.x) / 2.0f,
                        (prev.y + unit.y) / 2.0f
                )
            }
        }
        path.transform(dotMatrix)
        canvas.drawPath(path, this.paint)
    }

    fun drawDot(canvas: Canvas, dot: DotUnit, paint: Paint?) {
        // Any other action type returns here without touching the path or prevX.
        if(dot.actionType != PenStroke.ACTION_ERASER) return
        currentX = dot.x.toFloat()
        currentY = dot.y.toFloat()
        // prevX starts at 0, so the first dot ever drawn begins a path. After that, only PEN_DOWN
        // or an x of exactly 0 restarts it.
        if (dot.type == Dot.DotType.PEN_DOWN || prevX == 0f) {
            path.reset()
            path.moveTo(currentX, currentY)
        } else {
            path.quadTo(
                    prevX,
                    prevY,
                    (prevX + currentX) / 2.0f,
                    (prevY + currentY) / 2.0f
            )
        }
        prevX = currentX
        prevY = currentY

        if (paint != null) {
            // The width comes from each dot's force times scale. A paint passed in by the caller
            // has its width changed as well.
            paint.strokeWidth = dot.force * scale
            canvas.drawPath(path, paint)
        } else {
            this.paint.strokeWidth = dot.force * scale
            canvas.drawPath(path, this.paint)
        }
    }


    fun handleMotionEvent(
            canvas: Canvas,
            bitmapMatrix: Matrix,
            dotMatrix: Matrix,
            event: MotionEvent,
    ): Boolean {
        // Dividing by the bitmap's zoom keeps the eraser the same size on screen. For example,
        // baseWidth 20 at zoom 2 gives force 10 in bitmap units, which shows as 20 once the bitmap
        // is drawn at zoom 2.
        val scaledForce = getScaledWidth(baseWidth, bitmapMatrix)

        // This logs the paint width left from the previous dot, before this event changes it.
        LogUtils.info("EraserWidth:"+ paint.strokeWidth + " -> " + paint.strokeWidth.toInt())

        val unit = DotUnit()
        unit.timestamp = TimeUtil.currentMillis()
        unit.x = event.x.toInt()
        unit.y = event.y.toInt()
        unit.pageId = pageId
        unit.actionType = PenStroke.ACTION_ERASER
        unit.force = scaledForce
        cursor.x = event.x
        cursor.y = event.y

        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                unit.type = Dot.DotType.PEN_DOWN
                // The cached dot undoes bitmapMatrix first and dotMatrix second, so it is stored
                // in the coordinates that drawStroke later maps forward with dotMatrix.
                PenDotCacheHelper.handleDot(transformDotChain(unit,dotMatrix,bitmapMatrix))
                val dot = transformDot(unit,bitmapMatrix)
                drawDot(canvas, dot, null)
                cursor.visible = true
            }
            // A second finger only hides the cursor; no dot is cached or drawn for it.
            MotionEvent.ACTION_POINTER_DOWN -> cursor.visible = false
            MotionEvent.ACTION_MOVE -> {
                unit.type = Dot.DotType.PEN_MOVE
                PenDotCacheHelper.handleDot(transformDotChain(unit,dotMatrix,bitmapMatrix))
                drawDot(canvas, transformDot(unit,bitmapMatrix), null)
                cursor.visible = true
            }
            // PEN_UP is drawn like any other dot. prevX is not cleared here, so the next stroke
            // depends on its PEN_DOWN to start a new path.
            MotionEvent.ACTION_UP -> {
                unit.type = Dot.DotType.PEN_UP
                PenDotCacheHelper.handleDot(transformDotChain(unit,dotMatrix,bitmapMatrix))
                drawDot(canvas, transformDot(unit,bitmapMatrix), null)
                cursor.visible = false
            }
        }
        // The event is reported as handled for every action, including the ones the when block
        // ignores.
        return true
    }

    class Cursor {
        var x = -1f
        var y = -1f
        /**
         * 20 is half of the default 40 width, the same ratio that setBaseWidth keeps.
         */
        var radius = 20f
        val paint: Paint
        var visible = false

        init {
            paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 1f
            paint.color = Color.LTGRAY
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeMiter = 0.3f
        }
    }

    // Divides the width by the matrix's horizontal scale
    private fun getScaledWidth(width:Float, matrix: Matrix):Float{
        val v = FloatArray(9)
        matrix.getValues(v);
        // Only MSCALE_X is read, so this equals the zoom only when the matrix has no rotation or
        // skew. A zero value gives an infinite width.
        return width / v[Matrix.MSCALE_X]
    }


    /**
     * The order matters: view placement is undone first, then dotMatrix.
     */
    private fun transformDotChain(unit : DotUnit,dotMatrix : Matrix,bitmapMatrix: Matrix):DotUnit{
        val next = DotMapper.mapDotInverse(unit,bitmapMatrix);
        return DotMapper.mapDotInverse(next,dotMatrix);
    }

    private fun transformDot(source: DotUnit, bitmapMatrix : Matrix):DotUnit{
        return DotMapper.mapDotInverse(source,bitmapMatrix)
    }



}

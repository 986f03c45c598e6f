/*
 * Shows one page as stacked layers (background, a scaled illustration, a pen and eraser stroke
 * bitmap, a highlighter mark bitmap and the eraser cursor) and draws live dots or whole strokes
 * into off-screen bitmaps. It then asks for a redraw. Bitmap sizes come from the width and height
 * set in the constructor or in onLayout. Bitmaps are created lazily, and nothing can be created
 * while either size is zero. Paints, the eraser radius, the edit mode and the dot transform are
 * read from the parent StrokeView. Touches go to the eraser or to TouchGestureDetector, whose
 * scroll and scale callbacks pan and zoom only the illustration layer.
 */
package com.zenvavia.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.ui.drawing.HighlighterRenderer
import com.zenvavia.lib.pen.ui.drawing.PenRenderer
import com.zenvavia.lib.pen.ui.drawing.SmoothRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StrokePageView(context: Context) : View(context), GestureListener {
    var pageIndex = 0 //当前笔迹所在的页码
    var pageId: Int = 0

    /**
     * Layer for pen and eraser output, ARGB_4444 at view size, drawn through strokeMatrix;
     * strokeCanvas draws into it.
     */
    var strokeBitmap: Bitmap? = null //笔迹
    var bgBitmap: Bitmap? = null //背景图

    var markBitmap: Bitmap? = null //标记
    var illustrationBitmap: Bitmap? = null //作品

    /**
     * Holds the most recently launched mark coroutine; each new mark dot overwrites it.
     */
    private var drawJob: Job? = null

    private val basePaint = Paint()
    private val bgPaint = Paint()
    private var defaultSize = 600
    /**
     * Applied when the stroke and mark layers are drawn, and handed to the eraser with each touch
     * event.
     */
    private val strokeMatrix = Matrix()

    /**
     * Reused canvas that ensureBitmaps rebinds to strokeBitmap on every call.
     */
    private var strokeCanvas = Canvas()

    /**
     * Erases dots and strokes, and also owns the cursor circle drawn by drawEraserCursor.
     */
    private val eraser = PenRenderer() //橡皮

    private val strokeRenderer = SmoothRenderer()
    private val markRenderer = HighlighterRenderer()

    private val gestureDetector = TouchGestureDetector(context, this) //手势识别

    private var edgeState = EdgeState.EDGE_NONE//边界判断

    /**
     * Set only by the secondary constructor; paint, markPaint, stroke replay and touch handling
     * all read it, so an instance made with the one-argument constructor throws
     * UninitializedPropertyAccessException on first use.
     */
    private lateinit var parentView: StrokeView

    //标记
    private var markCanvas = Canvas()

    /**
     * 作品的缩放和平移矩阵
     */
    private val transformMatrix = Matrix()

    /**
     * Zero until set by the constructor or onLayout; while either size is zero, no layer bitmap
     * can be created.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * @param w View的宽
     * @param h View的高
     * @param parentView 父视图
     */
    constructor(context: Context, w: Int, h: Int, parentView: StrokeView) : this(context) {
        viewWidth = w
        viewHeight = h
        this.parentView = parentView
        eraser.scale = parentView.baseStrokeWidth
    }

    init {
        // Alpha 70 out of 255 draws the background at roughly 27% opacity.
        bgPaint.style = Paint.Style.STROKE
        bgPaint.alpha = 70

        basePaint.isAntiAlias = true// 设置抗锯齿
        basePaint.color = Color.parseColor("#C8CED4")
        basePaint.strokeWidth = 10f
        basePaint.textSize = 10* context.resources.displayMetrics.density
    }

    /**
     * Read from the parent on every access, so a change to the parent's paint takes effect on the
     * next draw.
     */
    private val paint: Paint
        get() = parentView.paint

    private val markPaint: Paint
        get() = parentView.paintMark

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        LogUtils.error("onLayout:$top,$bottom")
        // Only the stored size changes here; layer bitmaps that already exist keep their old
        // dimensions.
        viewWidth = right - left
        viewHeight = bottom - top
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Layers are painted bottom to top, so the eraser cursor is always on top and the
        // background is always underneath.
        drawBackground(canvas)//背景图

        drawIllustration(canvas)//作品

        drawStrokeLayer(canvas)//笔迹

        drawMark(canvas)//mark 标记画笔

        drawEraserCursor(canvas)//橡皮鼠标

        LogUtils.error("mark", "onDraw")
    }

    /**
     * 绘制背景图
     *
     * @param canvas
     */
    private fun drawBackground(canvas: Canvas) {
        val bmpBg = bgBitmap
        if (bmpBg == null || bmpBg.isRecycled) return

        canvas.drawBitmap(bmpBg!!, 0f, 0f, bgPaint)
    }

    private fun drawIllustration(canvas: Canvas) {
        val bmpIllustration = illustrationBitmap
        if (bmpIllustration == null || bmpIllustration.isRecycled) return

        // Unlike the stroke layer, the illustration goes through transformMatrix, so it follows
        // pan and zoom.
        canvas.drawBitmap(bmpIllustration!!, transformMatrix, paint)
    }

    /**
     * 加载作品
     *
     * @param illustration
     */
    fun loadIllustration(illustration: Bitmap) {
        // The scaled copy replaces any previous illustration; the transform matrix is not reset.
        illustrationBitmap = scaleToFit(illustration)

        invalidate()
    }

    /**
     * 绘制标记
     *
     * @param canvas
     */
    private fun drawMark(canvas: Canvas) {
        // Bitmap.createBitmap rejects zero dimensions, so marks are skipped until the view has a
        // size.
        if (viewWidth == 0 || viewHeight == 0) {
            return
        }

        if (markBitmap == null) {
            markBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        val bmpMark = markBitmap
        if (bmpMark == null || bmpMark.isRecycled) return
        canvas.drawBitmap(bmpMark!!, strokeMatrix, null)
    }

    /**
     * Routes one live dot by its action type; isSync is not read here.
     */
    fun drawDot(dot: DotUnit, isSync: Boolean = false) {
        ensureBitmaps()

        if (dot.actionType == PenStroke.ACTION_ERASER) { // 橡皮
            eraser.drawDot(strokeCanvas, dot, null)
            postInvalidate()
        } else if (dot.actionType == PenStroke.ACTION_STROKE) { // 笔
            // Pen and eraser dots are drawn synchronously, and postInvalidate schedules the
            // redraw, which also works off the UI thread.
            strokeRenderer.drawDot(strokeCanvas, dot, paint)
            postInvalidate()
        } else if (dot.actionType == PenStroke.ACTION_MARK) { // 标记
            //绘制mark时启动协程绘制，然后重绘
            // Every queued job draws its own dot, so no earlier job is cancelled.
            drawJob = GlobalScope.launch(Dispatchers.Main) {
                LogUtils.error("mark", "draw mark")
                markRenderer.drawDot(
                    strokeCanvas,
                    dot,
                    markPaint,
                    markBitmap!!,
                    markCanvas
                )

                // Checks whichever job drawJob holds now, which may belong to a later mark dot,
                // and skips the redraw when that job is no longer active.
                if (drawJob != null && !drawJob!!.isActive) {
                    LogUtils.error("mark", "cancelled.")
                    return@launch
                }
                LogUtils.error("mark", "invalidate.")
                invalidate()
            }
        }
    }

    /**
     * 笔迹(手写)
     */
    private fun drawPenStroke(stroke: PenStroke) {
        // Replays a saved stroke through the parent's dotTransformMatrix; strokes with any other
        // action draw nothing.
        if (stroke.action == PenStroke.ACTION_ERASER) {
            eraser.drawStroke(strokeCanvas, stroke, parentView.dotTransformMatrix, null)
        } else if (stroke.action == PenStroke.ACTION_STROKE) {
            strokeRenderer.drawStroke(strokeCanvas, stroke, parentView.dotTransformMatrix, paint)
        } else if (stroke.action == PenStroke.ACTION_MARK) {
            markRenderer.drawStroke(strokeCanvas, stroke, parentView.dotTransformMatrix, markPaint)
        }
    }

    //确保bitmap已创建
    private fun ensureBitmaps() {
        if (strokeBitmap == null) {
            strokeBitmap = createStrokeBitmap()
        }
        strokeCanvas.setBitmap(strokeBitmap)

        if (markBitmap == null) {
            markBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        markCanvas.setBitmap(markBitmap)
    }

    private fun createStrokeBitmap(): Bitmap? {
        return if (viewWidth == 0 || viewHeight == 0) {
            null
        } else Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
    }


    //清除绘图遍
    fun clearStrokes() {
        // Swaps in a new blank bitmap instead of erasing the old one; markBitmap is kept, and only
        // the mark renderer's state is reset.
        strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)

        strokeRenderer.reset()
        markRenderer.reset()
        postInvalidate()
    }


    /**
     * Draws a complete stored stroke into the layer at once, unlike drawDot, which draws dot by
     * dot.
     */
    fun addStroke(stroke: PenStroke) {
        ensureBitmaps()
        drawPenStroke(stroke)

        postInvalidate()
    }

    /**
     * 导出笔迹图片
     * @param containsBg
     * true 包含背景
     *
     * false 不包含背景(可导出透明背景图)
     * @return
     */
    private fun renderBitmap(containsBg: Boolean): Bitmap? {
        // Returns the live layer itself, not a copy, so the caller shares the bitmap this view
        // keeps drawing into.
        if (!containsBg) {
            return strokeBitmap
        }

        // Copies the background as a mutable ARGB_4444 bitmap and paints the stroke layer over it
        // at the origin.
        val newBitmap = bgBitmap?.copy(Bitmap.Config.ARGB_4444, true)
        val newStrokeCanvas = Canvas(newBitmap)
        newStrokeCanvas.drawBitmap(strokeBitmap, 0f, 0f, paint)
        return newBitmap
    }

    /**
     * Exports without the background, giving strokes on a transparent layer.
     */
    fun exportBitmap(): Bitmap? {
        return renderBitmap(false)
    }

    /**
     * 绘制笔迹
     *
     * @param canvas
     */
    private fun drawStrokeLayer(canvas: Canvas) {
        val bmpStroke = strokeBitmap
        if (bmpStroke == null || bmpStroke.isRecycled) return
        canvas.drawBitmap(bmpStroke!!, strokeMatrix, paint)
    }

    /**
     * 绘制橡皮鼠标
     *
     * @param canvas
     */
    private fun drawEraserCursor(canvas: Canvas) {
        // The cursor waits until a stroke bitmap exists; its position, radius and visibility all
        // come from the eraser.
        if (strokeBitmap == null) {
            return
        }

        val cursor = eraser.cursor

        if (cursor.visible) {
            canvas.drawCircle(cursor.x, cursor.y, cursor.radius, cursor.paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 不允许父视图拦截
        parent.requestDisallowInterceptTouchEvent(true)
        // Masking drops the pointer-index bits, so a second finger's down or up events never match
        // ACTION_DOWN.
        val action = event.action and MotionEvent.ACTION_MASK
        val matrix = strokeMatrix
        if (action == MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(event)

            ensureBitmaps()
            if (eraser.pageId <= 0) {
                eraser.pageId = pageId
            }
            // Each new touch marks the cached stroke action as eraser before the eraser handles
            // the down event.
            PenDotCacheHelper.setStrokeAction(PenStroke.ACTION_ERASER)
            eraser.setBaseWidth(parentView.eraserRadius)
            eraser.handleMotionEvent(strokeCanvas, matrix, parentView.dotTransformMatrix, event)

            val cursor = eraser.cursor
            // The eraser always sees the down event, but its cursor is shown only in eraser mode.
            cursor.visible = parentView.editMode == StrokeView.EditMode.ERASER
            invalidate()
        } else {
            val isGestureRunning = gestureDetector.isScaling || gestureDetector.isDragging
            // In eraser mode, one finger erases; a second finger, or a gesture already running,
            // routes events to pan or zoom instead.
            if (parentView.editMode != StrokeView.EditMode.ERASER || isGestureRunning || event.pointerCount > 1) {
                gestureDetector.onTouchEvent(event)
            }// 不能和双指操作（缩放）时并存（此处指不能擦的时候移动）

            val isScrollingOrScaling = gestureDetector.isScaling || gestureDetector.isDragging
            // Erasing is suppressed while a pan or zoom is in progress, so moving the page does
            // not also wipe strokes.
            if (parentView.editMode === StrokeView.EditMode.ERASER && !isScrollingOrScaling) {
                // 处理橡皮擦操作
                eraser.handleMotionEvent(strokeCanvas, matrix, parentView.dotTransformMatrix, event)
                invalidate()
            }
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * Pans the illustration by the raw finger delta.
     */
    override fun onScroll(distanceX: Float, distanceY: Float) {
        applyTranslate(distanceX, distanceY)
    }

    override fun onScale(scaleFactor: Float, focusX: Float, focusY: Float) {
        applyScale(scaleFactor, focusX, focusY)
    }

    /**
     * Flings are reported but produce no motion.
     */
    override fun onFling(posX: Float, posY: Float, velocityX: Float, velocityY: Float) {}


    /** 获取当前draw矩阵的缩放因子  */
    private val curScaleFactor: Float
        get() {
            // Only uniform scales and translations are applied to transformMatrix, so MSCALE_X is
            // the total zoom; for example, scales of 2 and then 1.5 read as 3.
            val matrixValues = FloatArray(9)
            transformMatrix.getValues(matrixValues)
            return matrixValues[Matrix.MSCALE_X]
        }

    private fun applyScale(scaleFactor: Float, focusX: Float, focusY: Float): Boolean {
        LogUtils.error("scaleFactor:$scaleFactor")
        // Scaling about the pinch focus keeps that point still, and factors multiply: 1.1 twice
        // gives 1.21.
        transformMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
        invalidate()
        return false
    }


    /**
     * 以屏幕位移距离直接偏移
     *
     * @param offsetX
     * @param offsetY
     * @return false
     */
    private fun applyTranslate(offsetX: Float, offsetY: Float): Boolean {
        // Offsets are in screen pixels and are not divided by the current zoom.
        transformMatrix.postTranslate(offsetX, offsetY)
        invalidate()
        return false
    }


    /**
     * 将<code>bitmap</code> 按与屏幕宽高的比例进行缩放
     *
     * @param bitmap 原图
     * @return 进行缩放后的图片
     */
    private fun scaleToFit(bitmap: Bitmap): Bitmap {
        // For a 600x800 view, a 1200x800 image gives max(2, 1) = 2, so the scale becomes 0.5 and
        // the result is 600x400; a 300x200 image gives 0.5, so the scale becomes 2 and the result
        // is also 600x400.
        val w = bitmap.width
        val h = bitmap.height
        // 计算缩放比例
        var scale = Math.max(w.toFloat() / viewWidth, h.toFloat() / viewHeight)
        // The reciprocal fits the image to the view: a larger one shrinks, a smaller one grows.
        scale = 1 / scale
        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }


    /**
     * 边界状态
     */
    enum class EdgeState {
        /**
         * Describes which horizontal edges have been reached.
         */
        EDGE_NONE, EDGE_LEFT, EDGE_RIGHT, EDGE_BOTH
    }
}

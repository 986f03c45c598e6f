/*
 * Hosts a vertical column of StrokePageView pages inside a scroll view, one per pen page id, and
 * draws both live pen dots and stored strokes onto them. Live dots pass through a bounded queue
 * and are mapped with dotTransformMatrix, which onLayout scales from paper size to board size.
 * Each dot lands on the page whose id matches, and that page is created when absent. A NoteCache
 * session opened by loadNote, openCache or restoreCache supplies saved page bitmaps and a stroke
 * file: redraw and reloadPage replay its strokes, and copyBitmapsToCache writes page images back.
 * Page views are created only on the main thread, and pageMap is keyed by the same ids the views
 * carry.
 */
package com.zenvavia.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.PenEvent
import com.zenvavia.lib.pen.cache.BitmapCacheModel
import com.zenvavia.lib.pen.cache.NoteCache
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.constants.PaperSize
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.ui.drawing.DotMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

/**
 * Each page view is sized to this view's width and height, so the page at container index n starts
 * at scroll offset n times the height.
 */
class StrokeView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    /**
     * onLayout divides the board size by this paper's width and height to get the dot scale.
     */
    var paperSize = PaperSize.A5
    enum class EditMode { STROKE, ERASER, MARK }

    /**
     * Scale-only matrix from paper coordinates to board pixels, rebuilt on every layout; before
     * the first layout it is the identity.
     */
    val dotTransformMatrix = Matrix()
    private val pageContainer = LinearLayout(context)
    /**
     * Page id to page view; createPage refuses an id already present here, and appendStroke and
     * onPenEvent look pages up by it.
     */
    var pageMap = SparseArray<StrokePageView>()
    var editMode = EditMode.STROKE
    var eraserRadius = 24f
    /**
     * Null until loadNote, openCache or restoreCache runs; copyBitmapsToCache and loadNote's
     * stroke listener dereference it with !!.
     */
    internal var cacheSession: NoteCache? = null
    /**
     * StrokeListLoader sets this after a reload; removePage does nothing unless it is true.
     */
    internal var removeEnabled = false

    internal val paint = Paint()
    internal val paintMark = Paint()
    /**
     * This is the display density, so the pen line is one dp wide; for example, density 3 gives a
     * 3 px pen line and an 18 px mark line.
     */
    internal val baseStrokeWidth = context.resources.displayMetrics.density
    private var penColor = PaletteColor.COLOR_0;

    /**
     * Holds at most 10000 dots. enqueueDot drops a dot when the queue is full and leaves dots
     * queued until the view has a size.
     */
    private val dotQueue: BlockingQueue<DotUnit> = ArrayBlockingQueue(10000)

    /**
     * Given to the cache manager as its load callback. The work is posted to the main thread,
     * where a page is created for each cached bitmap, with that bitmap as the stroke layer because
     * needBg is false.
     */
    private val cacheCallback: (NoteCache) -> Unit = { noteCache: NoteCache ->
        post {
            val bitmaps = noteCache.bitmapCaches
            if (bitmaps.isNotEmpty()) {
                for (b in bitmaps) {
                    obtainPage(b.realPageNumber, false)
                }
            }
        }
    }

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = baseStrokeWidth
        paint.color = penColor.toColor()
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 0.3F

        paintMark.isAntiAlias = true
        paintMark.strokeWidth = baseStrokeWidth * 6
        paintMark.style = Paint.Style.STROKE
        paintMark.strokeJoin = Paint.Join.ROUND
        paintMark.strokeCap = Paint.Cap.ROUND
        paintMark.color = penColor.toColor()
        paintMark.strokeMiter = 0.3F
        // Marks are drawn at quarter opacity: 255 * 0.25 = 63.75, which truncates to 63.
        paintMark.alpha = (255 * 0.25F).toInt()

        pageContainer.orientation = LinearLayout.VERTICAL
        // pageContainer is the single child that a ScrollView allows, and every page view goes
        // into it.
        addView(pageContainer)
    }

    /**
     * Stroke replays pass no saveToDot, so only the paint changes; with true the colour is also
     * handed to PenDotCacheHelper.
     */
    fun setPenColor(color: PaletteColor, saveToDot: Boolean = false) {
        this.penColor = color
        paint.color = penColor.toColor()
        if (saveToDot) PenDotCacheHelper.setStrokeColor(penColor)
    }

    fun setMarkColor(color: PaletteColor, saveToDot: Boolean = false) {
        LogUtils.error("setMarkColor -> " + color.name + " , " + saveToDot.toString())
        this.penColor = color
        paintMark.color = penColor.toColor()
        // Setting color also overwrites the paint's alpha, so the quarter opacity has to be
        // applied again here.
        paintMark.alpha = (255 * 0.25F).toInt()
        if (saveToDot) PenDotCacheHelper.setStrokeColor(penColor)
    }

    /**
     * Opens the note's cache and routes every new stroke from PenDotCacheHelper into it and then
     * to onStroke; the session's batchFullCallback copies page images into the cache models.
     */
    fun loadNote(noteId: String, onStroke: ((stroke: PenStroke) -> Unit)? = null) {
        LogUtils.error("start cache.")
        cacheSession = PenCacheManager.getInstance().openModel(noteId, cacheCallback)
        PenDotCacheHelper.setStrokeListener { stroke ->
            cacheSession!!.addStroke(stroke)
            if (onStroke != null) onStroke(stroke)
        }
        cacheSession!!.batchFullCallback = {
            copyBitmapsToCache()
        }
    }

    /**
     * Opens a session through createModel, and unlike loadNote it installs no stroke listener.
     */
    fun openCache(noteId: String) {
        cacheSession = PenCacheManager.getInstance().createModel(noteId, cacheCallback)
    }

    /**
     * Pages restored here get the cached bitmap as their background (needBg true) rather than as
     * the stroke layer, and onFinish runs before those pages are created.
     */
    fun restoreCache(noteId: String, onFinish: ((session: NoteCache) -> Unit)? = null) {
        cacheSession = PenCacheManager.getInstance().createModel(noteId) { note ->
            post {
                if (onFinish != null) onFinish(note)
                val bitmaps = note.bitmapCaches
                if (bitmaps.isNotEmpty()) {
                    for (b in bitmaps) {
                        obtainPage(b.realPageNumber, true)
                    }
                }
            }
        }
    }

    /**
     * Matches page views to cache models by position: child n updates models[n], and a child past
     * the end appends a new model. For example, 3 pages that all export a bitmap and 1 model
     * update model 0 and add models for children 1 and 2. Pages with no exported bitmap are
     * skipped.
     */
    internal fun copyBitmapsToCache() {
        val models = cacheSession!!.bitmapCaches
        val count = pageContainer.childCount
        for (n in 0 until count) {
            val pageView = pageContainer.getChildAt(n) as StrokePageView
            if (pageView.exportBitmap() != null) {
                if (n >= models.size) models.add(BitmapCacheModel(pageView.pageIndex, pageView.pageId, pageView.exportBitmap()!!))
                else models[n].bitmap = pageView.exportBitmap()!!
            }
        }
    }

    /**
     * The stroke listener is cleared even without a session; with one, page images are copied into
     * the models before loading stops.
     */
    fun endCache() {
        PenDotCacheHelper.setStrokeListener(null)
        if (cacheSession == null) return
        copyBitmapsToCache()
        PenCacheManager.getInstance().stopLoading()
        LogUtils.error("end cache.")
    }

    fun recyclePages() {
        clearPages(false)
    }

    fun removeAllPages() {
        clearPages(true)
    }

    /**
     * With remove false the views stay in the container, keeping their positions, while pageMap is
     * emptied.
     */
    fun clearPages(remove: Boolean = true) {
        val count = pageContainer.childCount
        for (n in 0 until count) {
            val pageView = pageContainer.getChildAt(n) as StrokePageView
            pageView.illustrationBitmap = null
            pageView.clearStrokes()
        }
        pageMap.clear()
        if (remove) pageContainer.removeAllViews()
    }

    /**
     * Clears the page under the scroll position and registers it again by id; nothing happens when
     * no page sits at that index.
     */
    fun cacheCurrentPage() {
        if (pageContainer.childCount <= curPageIndex) return
        val pageView = pageContainer.getChildAt(curPageIndex) as StrokePageView
        pageView.illustrationBitmap = null
        pageView.clearStrokes()
        pageMap.append(pageView.pageId, pageView)
    }

    private fun getBoardHeight(): Int {
        return this.height
    }

    private fun getBoardWidth(): Int {
        return this.width
    }

    /**
     * x and y are scaled separately, so dots stretch to the board's own aspect; for example, a
     * 1080 px wide board on paper 5000 units wide gives xScale 0.216.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val xScale: Float = getBoardWidth().toFloat() / paperSize.width
        val yScale: Float = getBoardHeight().toFloat() / paperSize.height

        Log.i("StrokeView", "devuser------------------------------width = " + width)
        Log.i("StrokeView", "devuser------------------------------height = " + height)
        Log.i(
            "StrokeView",
            "devuser------------------------------getBoardHeight() = " + getBoardHeight()
        )

        dotTransformMatrix.setScale(xScale, yScale, 0f, 0f)
    }

    /**
     * Dots that arrive before layout stay queued and are drawn, in arrival order, by the first
     * enqueueDot after the view has a size.
     */
    fun enqueueDot(dotUnit: DotUnit) {
        if (!dotQueue.offer(dotUnit)) {
            LogUtils.error("Dot queue is full! What are you doing!")
            return
        }
        if (width == 0 || height == 0) {
            LogUtils.error("stroke view is not layout yet.")
            return
        }
        drainDotQueue()
    }

    /**
     * Polls until the queue is empty, so one call draws every dot queued so far.
     */
    private fun drainDotQueue() {
        while (true) {
            val dot = dotQueue.poll() ?: break
            drawDot(DotMapper.mapDot(dot, dotTransformMatrix))
        }
    }

    /**
     * An unknown page id is created on the main thread and awaited, so this suspends. Because
     * obtainPage returns null for an id that is already mapped, the stroke is not added if the
     * page appears in the meantime.
     */
    suspend fun appendStroke(stroke: PenStroke) {
        if (this.pageMap.indexOfKey(stroke.page) < 0) {
            val pageView = GlobalScope.async(Dispatchers.Main) {
                obtainPage(stroke.page, false)
            }.await()
            pageView?.addStroke(stroke)
        } else {
            this.pageMap[stroke.page].addStroke(stroke)
        }
    }

    /**
     * Only views with the matching id lose their strokes. All cached bitmaps are then dropped, and
     * the stroke file is flushed to StrokeListCallback, which replays every stroke. With no
     * session, no stroke file or no pages it returns early, and loadComplete is never called.
     */
    fun reloadPage(pageNo: Int, loadComplete: (() -> Unit)?) {
        if (cacheSession == null) return
        val cache = cacheSession!!
        if (!cache.strokeFile.exists() || pageContainer.childCount <= 0) return
        val count = pageContainer.childCount
        for (n in 0 until count) {
            val sView = pageContainer.getChildAt(n) as StrokePageView
            if (sView.pageId == pageNo) {
                sView.clearStrokes()
            }
        }
        val start = System.currentTimeMillis()
        cache.bitmapCaches.clear()
        cache.flush(StrokeListCallback(this, pageNo, start, loadComplete))
    }

    /**
     * Removes only the first view with that id; for example, removing index 1 of 4 sets the views
     * now at positions 1 and 2 to pageIndex 1 and 2.
     */
    fun removePage(pageNo: Int) {
        if (!removeEnabled) return
        val count = pageContainer.childCount
        for (n in 0 until count) {
            val sView = pageContainer.getChildAt(n) as StrokePageView
            if (sView.pageId == pageNo) {
                pageContainer.removeView(sView)
                pageMap.delete(sView.pageId)
                // The later pages move up one place, and their pageIndex follows.
                for (m in n until count - 1) (pageContainer.getChildAt(m) as StrokePageView).pageIndex = m
                break
            }
        }
    }

    fun clearWithCallback(complete: (() -> Unit)?) = redraw(complete)

    /**
     * Unlike reloadPage, this removes every page view first and replays all strokes on the main
     * thread. Pages are recreated as their ids first appear in the stroke list, so their order
     * follows that list.
     */
    fun redraw(complete: (() -> Unit)?) {
        if (cacheSession == null) return
        val cache = cacheSession!!
        if (!cache.strokeFile.exists()) return

        clearPages(true)
        val start = System.currentTimeMillis()
        cache.bitmapCaches.clear()
        cache.flush { strokes ->
            // On the main thread, which owns the page views, the shared paints and bitmapCaches.
            GlobalScope.launch (Dispatchers.Main) {
                for (stroke in strokes) {
                    // action 0 starts a pen stroke, action 3 starts a mark stroke
                    when (stroke.action) {
                        PenStroke.ACTION_STROKE -> this@StrokeView.setPenColor(PaletteColor.fromValue(stroke.color))
                        PenStroke.ACTION_MARK -> this@StrokeView.setMarkColor(PaletteColor.fromValue(stroke.color))
                        else -> {}
                    }
                    LogUtils.error(stroke.toString())
                    this@StrokeView.appendStroke(stroke)
                }
                Log.e("costTime", (System.currentTimeMillis() - start).toString())
                copyBitmapsToCache()
                cacheSession?.saveBitmapCaches()
                // complete is launched as a separate main-thread task, so it runs after this
                // replay task has finished.
                GlobalScope.launch(Dispatchers.Main) {
                    complete?.invoke()
                }
            }
        }
    }

    /**
     * Returns null for an id that is already mapped. New views are appended, so pageIndex equals
     * the container position, and the cached bitmap at that same index is used.
     */
    private fun createPage(pageId: Int, needBg: Boolean): StrokePageView? {
        if (this.pageMap.indexOfKey(pageId) >= 0) return null

        // the result of this comparison is not used
        Thread.currentThread() == Looper.getMainLooper().thread

        val strokePageView = StrokePageView(this.context, this.width, getBoardHeight(), this)
        strokePageView.pageIndex = pageContainer.childCount
        strokePageView.pageId = pageId
        this.pageMap.append(pageId, strokePageView)
        if (strokePageView.pageIndex == 0) {
            pageContainer.addView(strokePageView, this.width, getBoardHeight())
        } else {
            val layoutParam =
                LinearLayout.LayoutParams(this.width, getBoardHeight())
            pageContainer.addView(strokePageView, layoutParam)
        }

        if (cacheSession == null) return strokePageView
        val bitmaps = cacheSession!!.bitmapCaches
        if (bitmaps.isNotEmpty() && bitmaps.size > strokePageView.pageIndex) {
            val pageCache = bitmaps[strokePageView.pageIndex]
            // A page image saved on a board of another size is scaled to this board, whose dot
            // mapping follows its own size, so that strokes drawn now land on the saved ink.
            var image = pageCache.bitmap
            // Before layout the width is 0, and the image is kept at its own size.
            if (width > 0 && (image.width != width || image.height != getBoardHeight())) {
                image = Bitmap.createScaledBitmap(image, width, getBoardHeight(), true)
            }
            if (needBg) strokePageView.bgBitmap = image
            else strokePageView.strokeBitmap = image
        }

        return strokePageView
    }

    /**
     * Returns null when the id is already mapped, so callers must look up existing pages
     * themselves. Off the main thread it blocks the caller until the main thread has created the
     * page.
     */
    private fun obtainPage(pageId: Int, needBg: Boolean): StrokePageView? {
        if (pageMap.indexOfKey(pageId) < 0) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                return createPage(pageId, needBg)
            } else {
                return runBlocking {
                    return@runBlocking GlobalScope.async(Dispatchers.Main) {
                        createPage(pageId, needBg)
                    }.await()
                }
            }
        }
        return null
    }

    /**
     * A lone placeholder page takes over the dot's page id. Every view with that id then gets the
     * dot, the page is created if no view has it, and the view scrolls to that page when the dot's
     * y is above 0.
     */
    private fun drawDot(dotUnit: DotUnit) {
        val pageId = dotUnit.pageId
        var pageView: StrokePageView? = null
        if (pageContainer.childCount == 1) {
            val onlyView = pageContainer.getChildAt(0) as StrokePageView
            // 999 is the id of a page created for an illustration before any pen page exists
            if (onlyView.pageId == 999) {
                onlyView.pageId = pageId
                pageMap.append(pageId, onlyView)
            }
        }
        val count = pageContainer.childCount
        for (n in 0 until count) {
            val sView = pageContainer.getChildAt(n) as StrokePageView
            if (sView.pageId == pageId) {
                sView.drawDot(dotUnit)
                pageView = sView
            }
        }
        if (pageView == null) {
            pageView = obtainPage(pageId, false)
            pageView?.drawDot(dotUnit)
        }
        if (pageView != null && dotUnit.y > 0) scrollToDot(dotUnit, pageView.pageIndex)
    }

    /**
     * Example: scrollY 2500 with a board height of 1000 gives index 2. Before layout the height
     * is 0 and the index is 0.
     */
    val curPageIndex: Int
        get() {
            return if (getBoardHeight() == 0) 0 else scrollY / getBoardHeight()
        }

    /**
     * Gives -1 when no page exists at the scroll index, for example before any page has been
     * added.
     */
    val curRealPage: Int
        get() {
            if (pageContainer.childCount <= curPageIndex) return -1
            else {
                val pageView = pageContainer.getChildAt(curPageIndex) as StrokePageView
                return pageView.pageId
            }
        }

    /**
     * Draws on the page under the scroll position. If no page is there, a placeholder page is
     * created only when the container is empty; otherwise the image is dropped.
     */
    fun setIllustration(image: Bitmap) {
        if (pageContainer.childCount <= curPageIndex) {
            if (pageContainer.childCount == 0) {
                val strokePageView = StrokePageView(this.context, this.width, getBoardHeight(), this)
                strokePageView.pageIndex = pageContainer.childCount
                // The placeholder is not put in pageMap; drawDot maps it under the first pen page
                // id that arrives.
                strokePageView.pageId = 999
                pageContainer.addView(strokePageView, this.width, getBoardHeight())
            } else {
                return
            }
        }
        val pageView = pageContainer.getChildAt(curPageIndex) as StrokePageView
        pageView.loadIllustration(image)
    }


    /**
     * Container index that the page buttons last scrolled to. It is set together with realPage on
     * the first button event, and after that it only steps up or down.
     */
    private var upDownIndex = 0;
    private var realPage = -1;
    /**
     * Skips scrolling while the page's top edge is strictly inside the container's visible part;
     * for example, page index 2 on a 1000 px board starts at 2000, so a visible range of 1500 to
     * 2500 leaves the scroll unchanged.
     */
    private fun scrollToDot(dotUnit: DotUnit, pageIndex: Int) {
        val rect = Rect()
        pageContainer.getLocalVisibleRect(rect)
        val toHeight = getBoardHeight() * pageIndex
        if (toHeight > rect.top && toHeight < rect.bottom) return
        post { scrollTo(0, toHeight) }
    }

    /**
     * The paper's page buttons (PenEvent 520007 up, 520008 down, data = the pen's current page)
     * scroll this view while it is on screen, once that page is shown here.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Unregistering here pairs with the registration on attach, so events stop once the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPenEvent(event: PenEvent) {
        // Events whose data is not an Int are ignored, and so are codes other than the two handled
        // below.
        val page = event.data as? Int ?: return
        if (pageMap.indexOfKey(page) < 0) return
        when (event.code) {
            520007 -> scrollByPage(page, "UP")
            520008 -> scrollByPage(page, "DOWN")
        }
    }

    /**
     * The page id is used only on the first call, to find its position; later calls step from
     * upDownIndex and ignore realPageNumber. UP stops at 0 and DOWN at pageMap.size() - 1, so with
     * 3 mapped pages DOWN from index 2 stays at 2.
     */
    fun scrollByPage(realPageNumber: Int, type: String) {
        if (realPage == -1) {
            var matchingView: StrokePageView? = null
            var count = pageContainer.childCount
            for (n in 0 until count) {
                val pageView = pageContainer.getChildAt(n) as StrokePageView
                if (pageView.pageId == realPageNumber) {
                    matchingView = pageView
                }
            }
            upDownIndex = matchingView!!.pageIndex;
            realPage = realPageNumber;
        }
        val rect = Rect()
        pageContainer.getLocalVisibleRect(rect)
        if ("UP" == type && upDownIndex != 0 && upDownIndex != -1) {
            upDownIndex--
        } else if ("DOWN" == type && upDownIndex != -1 && upDownIndex != pageMap.size() - 1) {
            upDownIndex++
        }
        val toHeight = getBoardHeight() * upDownIndex
        if (toHeight > rect.top && toHeight < rect.bottom) return
        post { scrollTo(0, toHeight) }
    }
}

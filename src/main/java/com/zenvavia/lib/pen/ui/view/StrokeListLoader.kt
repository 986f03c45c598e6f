/*
 * Replays a flushed stroke list into a StrokeView on the dispatcher StrokeListCallback chose. Each
 * stroke sets the pen or mark colour by its action and is appended to its page view. Page images
 * are then copied into the cache and saved, and onDone runs on the main thread through
 * StrokeLoadFinisher.
 */
package com.zenvavia.lib.pen.ui.view

import android.util.Log
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.cache.BitmapCacheModel
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.model.PenStroke
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class StrokeListLoader(
    private val view: StrokeView,
    private val page: Int,
    private val start: Long,
    private val onDone: (() -> Unit)?,
    private val strokes: ArrayList<PenStroke>,
) {
    suspend fun load() {
        var pageCount = 0
        for (stroke in strokes) {
            if (stroke.page == page) pageCount++
            // action 0 starts a pen stroke, action 3 starts a mark stroke
            when (stroke.action) {
                PenStroke.ACTION_STROKE -> view.setPenColor(PaletteColor.fromValue(stroke.color))
                PenStroke.ACTION_MARK -> view.setMarkColor(PaletteColor.fromValue(stroke.color))
                else -> {}
            }
            LogUtils.error(stroke.toString())
            view.appendStroke(stroke)
        }
        // removeEnabled becomes true only when no stroke in the list is on the reloaded page, and
        // removePage acts only while it is true.
        view.removeEnabled = pageCount == 0
        if (view.removeEnabled) {
            val models = arrayListOf<BitmapCacheModel>()
            // The cache then keeps only the models of other pages; for example, models for pages
            // 3, 5 and 3 with page 3 reloaded leave only the page 5 model.
            view.cacheSession?.bitmapCaches?.forEach { if (it.realPageNumber != page) models.add(it) }
            view.cacheSession?.bitmapCaches?.clear()
            view.cacheSession?.bitmapCaches?.addAll(models)
        }
        Log.e("costTime", (System.currentTimeMillis() - start).toString())
        view.copyBitmapsToCache()
        view.cacheSession?.saveBitmapCaches()
        GlobalScope.launch(Dispatchers.Main) {
            StrokeLoadFinisher(onDone).finish()
        }
    }
}

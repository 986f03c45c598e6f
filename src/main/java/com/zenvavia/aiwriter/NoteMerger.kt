/*
 * Merges one cached note into another and then removes the source. mergeNote loads the destination
 * model through PenCacheManager. MergeNoteAction then loads the source, appends its strokes,
 * overlays its page bitmaps, releases the destination, removes the source and finally calls the
 * optional callback. Both loads finish in callbacks, so the merge runs whenever PenCacheManager
 * delivers the models.
 */
package com.zenvavia.aiwriter

import android.graphics.Canvas
import com.zenvavia.lib.pen.cache.BitmapCacheModel
import com.zenvavia.lib.pen.cache.NoteCache
import com.zenvavia.lib.pen.cache.PenCacheManager

object NoteMerger {
    fun mergeNote(desNoteId: String, srcNoteId: String, callback: (() -> Unit)? = null) =
        PenCacheManager.getInstance().createModel(desNoteId, MergeNoteAction(srcNoteId, callback))

    private fun appendStrokes(destCacheModel: NoteCache, srcCacheModel: NoteCache) {
        srcCacheModel.readStrokesFromFile().forEach { destCacheModel.addStroke(it) }
    }

    private fun mergeImages(destCacheModel: NoteCache, srcCacheModel: NoteCache) {
        val canvas = Canvas()
        // Pages are matched by realPageNumber. A source page whose number exists in the
        // destination is drawn over that bitmap at 0,0. A page with no match is appended with an
        // index equal to the current list size, for example 3 when the destination holds three
        // pages, and it reuses the source's bitmap and file.
        srcCacheModel.bitmapCaches.forEach { srcBitmapCache ->
            var isNewPage = true
            destCacheModel.bitmapCaches.forEach { destBitmapCache ->
                if (srcBitmapCache.realPageNumber == destBitmapCache.realPageNumber) {
                    isNewPage = false
                    canvas.setBitmap(destBitmapCache.bitmap)
                    canvas.drawBitmap(srcBitmapCache.bitmap, 0f, 0f, null)
                }
            }
            if (isNewPage) {
                destCacheModel.bitmapCaches.add(BitmapCacheModel(destCacheModel.bitmapCaches.size, srcBitmapCache.realPageNumber, srcBitmapCache.bitmap, srcBitmapCache.bitmapFile))
            }
        }
    }

    /**
     * Merge note and delete another.
     */
    private class MergeNoteAction(private val srcNoteId: String, private val callback:(() -> Unit)?) : (NoteCache) -> Unit {
        override fun invoke(destCacheModel: NoteCache) {
            PenCacheManager.getInstance().createModel(srcNoteId) { srcCacheModel ->
                NoteMerger.appendStrokes(destCacheModel, srcCacheModel)
                NoteMerger.mergeImages(destCacheModel, srcCacheModel)
                destCacheModel.release()
                PenCacheManager.getInstance().removeModel(srcNoteId, true)
                callback?.invoke()
            }
        }
    }
}

/*
 * Acts as the callback reloadPage gives to NoteCache.flush: each delivered stroke list is handed,
 * with the view, page, start time and completion callback, to a StrokeListLoader run on the
 * default dispatcher.
 */
package com.zenvavia.lib.pen.ui.view

import com.zenvavia.lib.pen.model.PenStroke
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal class StrokeListCallback(
    private val view: StrokeView,
    private val page: Int,
    private val start: Long,
    private val onDone: (() -> Unit)?,
) : ((ArrayList<PenStroke>) -> Unit) {
    override fun invoke(strokes: ArrayList<PenStroke>) {
        GlobalScope.async(Dispatchers.Default) {
            StrokeListLoader(view, page, start, onDone, strokes).load()
        }
    }
}

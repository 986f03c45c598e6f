/*
 * Activity that picks a note by intent key or falls back to the current model, then flushes that
 * model's strokes. It replays them in a coroutine on the main dispatcher, feeding dots to the
 * StrokeView with a fixed pause between points. The coroutine runs in GlobalScope, so onDestroy
 * must cancel it.
 */
package com.zenvavia.aiwriter.pen.activity

import android.os.Bundle
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.lib.pen.cache.NoteCache
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.ui.view.StrokeView
import com.tqltech.tqlpencomm.Dot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Replays a note's strokes on an empty board in the order they were written, point by point, as
 * PlayAudioActivity draws them. The note comes from `arg_note_key`; without it, the model the
 * starting screen left open is replayed.
 */
class ReplayActivity : BaseToolbarActivity() {

    private var replayJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_replay)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val noteKey = intent.getStringExtra("arg_note_key")
        val noteCache: NoteCache? = if (noteKey.isNullOrEmpty()) PenCacheManager.getInstance().currentModel
        else PenCacheManager.getInstance().createModel(noteKey, null)
        // Either branch may give null, and the screen then closes without replaying.
        if (noteCache == null) {
            finish()
            return
        }
        noteCache.flush { strokes ->
            if (strokes.isEmpty()) {
                ToastHelper.showMidToast(this, getString(R.string.toast_replay_empty_stroke))
                finish()
            } else {
                replay(strokes)
            }
        }
    }

    /**
     * Strokes are drawn by time, each point 15 ms after the last, on the main thread that owns the
     * stroke view.
     */
    private fun replay(strokes: ArrayList<PenStroke>) {
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        // sortedBy is stable, so strokes with equal times keep their flushed order.
        val ordered = strokes.sortedBy { it.time }
        // GlobalScope outlives the activity, so the job is kept for onDestroy to cancel.
        replayJob = GlobalScope.launch(Dispatchers.Main) {
            for (stroke in ordered) {
                // The colour is set before a stroke's dots, so each stroke draws in its own
                // colour; any other action keeps the previous colour.
                when (stroke.action) {
                    PenStroke.ACTION_STROKE -> strokeView.setPenColor(PaletteColor.from(stroke.color))
                    PenStroke.ACTION_MARK -> strokeView.setMarkColor(PaletteColor.from(stroke.color))
                }
                stroke.list.forEachIndexed { index, point ->
                    strokeView.enqueueDot(DotUnit().apply {
                        pageId = stroke.page
                        actionType = stroke.action
                        timestamp = stroke.time
                        x = point.x
                        y = point.y
                        force = point.f
                        // The first point is PEN_DOWN, the last is PEN_UP and the rest are
                        // PEN_MOVE, so the view sees one continuous stroke.
                        type = when (index) {
                            0 -> Dot.DotType.PEN_DOWN
                            stroke.list.lastIndex -> Dot.DotType.PEN_UP
                            else -> Dot.DotType.PEN_MOVE
                        }
                    })
                    // At 15 ms per point a 200-point stroke takes about 3 seconds; this delay is
                    // also where cancellation takes effect.
                    delay(15L)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops the loop at its next delay, so no dots reach a destroyed view.
        replayJob?.cancel()
        super.onDestroy()
    }
}

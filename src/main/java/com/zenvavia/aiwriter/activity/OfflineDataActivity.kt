/*
 * onCreate opens the stroke view on the view model's new note id, observes networkState to finish
 * on success or show a toast on failure, installs offlineListener as the pen's dot callback, and
 * then calls resumePen. The listener updates the progress text, counts strokes and queues each dot
 * for drawing. save flushes the current cache model, ends the view's cache, and only then asks the
 * view model to save or merge. onDestroy removes the dot callback and ends the cache.
 */
package com.zenvavia.aiwriter.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tqltech.tqlpencomm.Dot
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.repository.Status
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.viewmodel.OfflineDataViewModel
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.listener.DotCallback
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.ui.view.StrokeView

/**
 * Receives the strokes the pen stored while it was not connected, shows them, and saves them as a
 * new note or merges them into the last note (OfflineDataViewModel). Opened from the note list's
 * offline-data tip.
 */
class OfflineDataActivity : BaseToolbarActivity() {

    private lateinit var viewModel: OfflineDataViewModel
    private lateinit var strokeView: StrokeView
    private lateinit var statusView: TextView
    private var strokeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_offline_data)
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.offline_data_title))
        viewModel = ViewModelProviders.of(this).get(OfflineDataViewModel::class.java)
        strokeView = findViewById(R.id.stroke_view)
        statusView = findViewById(R.id.tv_offline_status)
        // Offline strokes are stored under the new note's id as they arrive.
        strokeView.loadNote(viewModel.noteEntity.noteId)
        // Only SUCCESS and FAILED are acted on. A null state or any other status changes nothing.
        viewModel.networkState.observe(this, Observer { state ->
            when (state?.status) {
                Status.SUCCESS -> {
                    ToastHelper.showMidToast(this, getString(R.string.offline_data_saved))
                    finish()
                }
                Status.FAILED -> ToastHelper.showMidToast(this, getString(R.string.offline_data_save_failed))
                else -> {
                }
            }
        })
        findViewById<Button>(R.id.btn_save_new).setOnClickListener { save(true) }
        // Merging needs a previous note.
        findViewById<Button>(R.id.btn_merge).visibility = if (viewModel.originalNote == null) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btn_merge).setOnClickListener { save(false) }
        PenManager.getInstance().setDotCallback(offlineListener)
        // Asks the pen to send what it stored.
        PenManager.getInstance().resumePen()
    }

    /**
     * The received strokes are written to the note file first, so the view model saves or merges
     * a complete note.
     */
    private fun save(newNote: Boolean) {
        // Without a current cache model nothing is saved, and the buttons stay enabled.
        val model = PenCacheManager.getInstance().currentModel ?: return
        // Both buttons are disabled before the flush, so a second tap cannot start another save.
        findViewById<Button>(R.id.btn_save_new).isEnabled = false
        findViewById<Button>(R.id.btn_merge).isEnabled = false
        // isNewNote is set inside the callback, just before save(). true saves a new note, and
        // false merges into the previous note.
        model.flush {
            strokeView.endCache()
            viewModel.isNewNote = newNote
            viewModel.save()
        }
    }

    private val offlineListener = object : DotCallback {
        override fun onOfflineCount(count: Int) {
            // Shows 0 against the reported count. Later updates in onSyncProgress use strokeCount,
            // not this count, as the second number.
            statusView.text = getString(R.string.offline_data_progress, 0, count)
        }

        override fun onSyncProgress(progress: Int) {
            // strokeCount grows as dots arrive, so the second number is the strokes received so
            // far. For example, progress 40 after 12 pen-down dots shows 40 and 12.
            statusView.text = getString(R.string.offline_data_progress, progress, strokeCount)
        }

        override fun onDotSaved(dot: DotUnit) {
            // Each stroke starts with a pen-down dot.
            if (dot.type == Dot.DotType.PEN_DOWN) strokeCount++
            strokeView.enqueueDot(dot)
        }
    }

    override fun onDestroy() {
        // Clearing the callback stops further dots from reaching this destroyed view.
        PenManager.getInstance().setDotCallback(null)
        strokeView.endCache()
        super.onDestroy()
    }
}

/*
 * Runs the pen drawing screen. Dots from the pen go through dotListener into stroke_view; the
 * listener is set on PenManager on each resume and removed on destroy. The buttons connect a pen,
 * start or end caching of a note, switch between stroke and eraser, and open the replay screen.
 * The seek bar sets the eraser radius. PenCacheManager is initialized in onCreate before any of
 * these handlers are attached.
 */
package com.zenvavia.aiwriter.pen.activity

import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.room.PenDaoUtils
import com.zenvavia.aiwriter.widget.CommDialog
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.ui.view.StrokeView
import kotlinx.android.synthetic.main.activity_pen_main.*

class PenMainActivity : BaseToolbarActivity() {
    // Tracks whether stroke_view is between loadNote and endCache; the cache button flips this
    // flag and its own label together.
    var caching = false
    // Local copy of the view's mode; each toggle writes it back to stroke_view.editMode.
    var editMode = StrokeView.EditMode.STROKE
    // Queues each incoming dot on stroke_view. Being a val, the same lambda instance is passed to
    // both setPenCallback and removePenCallback.
    private val dotListener: (DotUnit) -> Boolean = {
        stroke_view.enqueueDot(it)
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class runs with the views already
        // inflated.
        setContentView(R.layout.activity_pen_main)
        super.onCreate(savedInstanceState)
        PenCacheManager.getInstance().init(this, "10001")
        btn_connect.setOnClickListener {
            // With no remembered address the user picks a pen; otherwise the last pen is
            // reconnected under its stored name (a pen still connected stays as it is).
            val address = PenManager.instance.lastConnectedAddress
            if (address.isNullOrEmpty()) {
                startActivity(Intent(this, ConnectPenActivity::class.java))
            } else {
                PenManager.instance.connect(PenDaoUtils.getPenName(this, "", address!!), address)
            }
        }
        // A long press always opens the picker, even when an address is remembered.
        btn_connect.setOnLongClickListener {
            startActivity(Intent(this, ConnectPenActivity::class.java))
            true
        }

        btn_cache.setOnClickListener {
            if (caching) {
                stroke_view.endCache()
                btn_cache.text = "start cache"
                caching = false
            } else {
                // Starting a cache loads a fixed note id into the view; ending it calls endCache.
                stroke_view.loadNote("0616")
                btn_cache.text = "end cache"
                caching = true
            }
        }

        btn_draw_type.setOnClickListener {
            if (editMode == StrokeView.EditMode.STROKE) {
                editMode = StrokeView.EditMode.ERASER
                btn_draw_type.text = "stroke"
            } else {
                editMode = StrokeView.EditMode.STROKE
                btn_draw_type.text = "eraser"
            }
            stroke_view.editMode = editMode
        }

        btn_replay.setOnClickListener {
            startActivity(Intent(this, ReplayActivity::class.java))
        }

        sb_eraser_width.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Scales progress to a radius of progress × 0.6, so a progress of 50 gives 30.0.
                stroke_view.eraserRadius = progress * 60.0f / 100
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        btn_test.setOnClickListener {
            // Both buttons of this dialog only dismiss it.
            val builder = CommDialog.Builder()
            builder.setMessage("内容").setLeftButton("取消", PenMainActivityCancelListener).setRightButton("确定", PenMainActivityConfirmListener)
            builder.create().showDialog(supportFragmentManager)

        }
    }

    // Set on every return to the front: a screen opened over this one (the connect wizard) takes
    // the one pen callback.
    override fun onResume() {
        super.onResume()
        PenManager.instance.setPenCallback(dotListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is removed only here, not on pause.
        PenManager.instance.removePenCallback(dotListener)
    }
}

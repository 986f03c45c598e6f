/*
 * onCreate wires the buttons and opens the note named by weikeId, and onResume registers
 * penDotListener once so each pen dot is queued on strokeView. The first tap on the record button
 * starts a CaptureTimerTask on a Timer, and later taps only pause and resume it. Stop cancels the
 * timer, lets the task finish the file, and then opens the trim screen with the path and id. Page
 * photos go to CameraActivity and come back as the view's background. onDestroy releases the
 * timer, the task, the pen callback and the stroke cache.
 */
package com.zenvavia.aiwriter.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.media.CaptureTimerTask
import com.zenvavia.aiwriter.media.FFmpegRecorderUtils
import com.zenvavia.aiwriter.media.RecordVideoHelper
import com.zenvavia.aiwriter.viewmodel.EditWeikeViewModel
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.ui.view.StrokeView
import java.util.Timer

/**
 * Records a new course: the pen's writing shows live on the stroke view, page photos from
 * CameraActivity become its background, and the view plus the microphone are recorded to an MP4
 * (CaptureTimerTask / FFmpegRecorderUtils). Stop hands the video to WeikeEditVideoActivity; the
 * publish screen closes this one once the course is saved.
 */
class NewWeikeActivity : AppCompatActivity() {

    companion object {
        /** The open recording screen, or null. */
        @JvmStatic
        var instance: NewWeikeActivity? = null
            /**
             * Only this class assigns it: onCreate sets it, and onDestroy clears it only if it
             * still refers to the screen being destroyed, so a newer screen's reference survives
             * an older one's teardown.
             */
            private set

        /**
         * onActivityResult matches this code to tell the page-photo result from others.
         */
        const val REQUEST_PAGE_PHOTO = 17
        /** CameraActivity's result code for a saved photo. */
        const val RESULT_PAGE_PHOTO = 18
    }

    private lateinit var strokeView: StrokeView
    private lateinit var timeLabel: TextView
    private lateinit var recordButton: TextView
    private lateinit var stopButton: View

    /** Local id of the course ("_<time>"); also the folder of its page photos. */
    private val weikeId = EditWeikeViewModel.createSuffix()
    private var timer: Timer? = null
    /**
     * timer and captureTask are non-null only between startRecording and stopRecording or
     * onDestroy. A null captureTask is what makes the record button start rather than pause.
     */
    private var captureTask: CaptureTimerTask? = null
    /**
     * Set when recording starts and read by stopRecording, which hands it to the trim screen.
     */
    private var videoPath: String? = null
    private var paused = false
    /**
     * Keeps onResume from registering penDotListener again. Only onDestroy resets it, after
     * removing the callback.
     */
    private var listenerRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_weike)
        instance = this
        strokeView = findViewById(R.id.stroke_view)
        timeLabel = findViewById(R.id.tv_record_time)
        recordButton = findViewById(R.id.btn_record)
        stopButton = findViewById(R.id.btn_stop)
        // Stop stays disabled until startRecording, and stopRecording also returns early while
        // captureTask is null.
        stopButton.isEnabled = false

        PenCacheManager.getInstance().init(this, UserStore.getUid())
        strokeView.loadNote(weikeId)

        recordButton.setOnClickListener {
            // The same button first starts recording. While a task exists, it switches between
            // pause and resume.
            if (captureTask == null) startRecording() else togglePause()
        }
        stopButton.setOnClickListener { stopRecording() }
        findViewById<View>(R.id.btn_photo).setOnClickListener { takePagePhoto() }
        updateTimeLabel(0)
    }

    /** Draws every pen dot, first those cached before this screen opened. */
    private val penDotListener = fun(dot: DotUnit): Boolean {
        // drainCachedDots runs on every incoming dot. Each cached dot is stored through
        // PenDotCacheHelper and queued before the new one, so older dots are drawn first. The live
        // dot itself is only queued.
        PenManager.getInstance().drainCachedDots {
            PenDotCacheHelper.handleDot(it)
            strokeView.enqueueDot(it)
        }
        strokeView.enqueueDot(dot)
        return true
    }

    override fun onResume() {
        super.onResume()
        if (!listenerRegistered) {
            PenManager.getInstance().setPenCallback(penDotListener)
            listenerRegistered = true
        }
    }

    /** Shows the recorded time as mm:ss; CaptureTimerTask calls it on the UI thread each frame. */
    fun updateTimeLabel(ms: Int) {
        // Integer division drops partial seconds: 125400 ms gives 125 s, shown as 02:05. From 100
        // minutes on, the minutes take three digits, e.g. 6000000 ms shows 100:00.
        val seconds = ms / 1000
        timeLabel.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun startRecording() {
        // The file is named after weikeId, which never changes, so recording again on the same
        // screen writes to the same path.
        val path = RecordVideoHelper.getVideoTmpDir(this) + weikeId + ".mp4"
        videoPath = path
        // The recorder's paused flag and this screen's own are both cleared, so a new recording
        // never starts paused.
        FFmpegRecorderUtils.paused = false
        paused = false
        val task = CaptureTimerTask(this, strokeView, path)
        captureTask = task
        // One frame per tick at the recorder's frame rate, so the video runs in real time.
        timer = Timer().apply { schedule(task, 0, FFmpegRecorderUtils.frameIntervalMs) }
        recordButton.setText(R.string.new_weike_pause)
        stopButton.isEnabled = true
    }

    private fun togglePause() {
        val task = captureTask ?: return
        // paused flips first; the task call and the button label both follow its new value.
        paused = !paused
        if (paused) task.pause() else task.resume()
        recordButton.setText(if (paused) R.string.new_weike_resume else R.string.new_weike_pause)
    }

    /** Stops recording; once the last frame is written the video opens in the trim screen. */
    private fun stopRecording() {
        val task = captureTask ?: return
        // The timer is cancelled first so no more frames are scheduled. Clearing the fields makes
        // the next record tap start a new recording.
        timer?.cancel()
        timer = null
        captureTask = null
        // Both buttons are off while the last frame is written. The callback re-enables only the
        // record button, so stop stays off until the next start.
        recordButton.isEnabled = false
        stopButton.isEnabled = false
        // Read into a local now, before the asynchronous callback, which hands it on as
        // video_path.
        val path = videoPath
        task.stopRecord {
            // The completion callback may arrive off the main thread, so the view changes and
            // startActivity are posted to the UI thread.
            runOnUiThread {
                recordButton.isEnabled = true
                recordButton.setText(R.string.new_weike_record)
                val intent = Intent(this, WeikeEditVideoActivity::class.java)
                intent.putExtra("video_path", path)
                intent.putExtra("weike", weikeId)
                startActivity(intent)
            }
        }
    }

    private fun takePagePhoto() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("WeiKeFolder", weikeId)
        // The camera screen gets the folder and the current page index, tying the photo to that
        // page.
        intent.putExtra("CurPageIndex", strokeView.curPageIndex)
        startActivityForResult(intent, REQUEST_PAGE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PAGE_PHOTO && resultCode == RESULT_PAGE_PHOTO) {
            // decodeFile returns null for a missing or undecodable file, and the result is then
            // ignored.
            val bitmap = BitmapFactory.decodeFile(CameraActivity.getImagePath(data)) ?: return
            strokeView.setIllustration(bitmap)
        }
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        // The timer is cancelled before the task is closed, so no frame is captured during
        // shutdown.
        timer?.cancel()
        // A recording left unfinished is closed but not kept.
        captureTask?.stopRecord { }
        captureTask = null
        if (listenerRegistered) {
            // The callback is removed with the same function object that setPenCallback received,
            // which is why penDotListener is a stored property and not a fresh lambda.
            PenManager.getInstance().removePenCallback(penDotListener)
            listenerRegistered = false
        }
        strokeView.endCache()
        super.onDestroy()
    }
}

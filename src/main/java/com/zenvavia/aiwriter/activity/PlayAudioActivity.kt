/*
 * Replays a note's handwriting in step with one of its recorded audio files. Audio records and
 * strokes come from the pen cache's current model. The first record is loaded into an ExoPlayer,
 * and every stroke is queued in pendingStrokes. While audio plays, a coroutine on the main thread
 * polls the player position, and dispatchStrokes takes each queued stroke up to that time and
 * feeds its points to the StrokeView. Seeks and backward jumps refill the queue from the full
 * stroke list and clear the pages before redrawing. When there is more than one record, a popup
 * list switches between them and resets the player and jobs first.
 */
package com.zenvavia.aiwriter.activity

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.util.DpConverter
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.aiwriter.widget.PlayerControlView
import com.zenvavia.aiwriter.widget.TipPopup
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.model.AudioRecord
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.ui.view.StrokeView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.tqltech.tqlpencomm.Dot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Owns one player, two coroutine jobs and a shared stroke queue. Whenever the record changes or
 * the activity is destroyed, the jobs must be cancelled and the player released, because jobs
 * launched in GlobalScope are not tied to the activity.
 */
class PlayAudioActivity : BaseToolbarActivity() {

    companion object
    /**
     * Runs a single redraw after a seek. Starting either this job or the polling loop cancels the
     * other first.
     */
    private var seekJob: Job? = null
    private var playbackJob: Job? = null
    private var player: SimpleExoPlayer? = null
    private var currentRecord: AudioRecord? = null
    /**
     * Player position in ms that strokes were last drawn up to. A new position below it signals a
     * backward jump. It is reset to 0 when the record changes.
     */
    private var lastPosition: Long = 0;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_audio)
        setSupportActionBar(toolbar) //toolbar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        val noteKey = intent.getStringExtra("arg_note_key")
        if (noteKey.isNullOrEmpty()) {
            finish()
            return
        }
        // Returns false, after a toast, when the current note has no audio, so the screen closes
        // before the stroke view opens any cache.
        if (!loadAudioRecords()) {
            finish()
            return
        }
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.openCache(noteKey)

    }

    /**
     * Reads the audio list of the cache's current model, prepares the player on the first record,
     * and fills the stroke queue from the model's flushed strokes. Returns whether any audio
     * exists.
     */
    private fun loadAudioRecords():Boolean{
        val noteCache = PenCacheManager.getInstance().currentModel
        audioRecords = noteCache?.listAudioFiles()!!
        if (audioRecords.isNotEmpty()) {
            currentRecord = audioRecords[0]
            currentRecord?.let { preparePlayer(it) }
            showAudioListButton()
            //获取笔迹
            // strokes keeps the full list so the queue can be rebuilt after a backward seek.
            noteCache?.flush {
                strokes = it
                enqueueStrokes(it)
            }
            return true
        } else {
            ToastHelper.showMidToast(this, getString(R.string.toast_no_audios))
            return false
        }
    }


    private fun showAudioListButton() {
        // The list button is only offered when there is a choice, which means two or more records.
        if (audioRecords.size <= 1) {
            return
        }

        // 设置音频按钮的可见性和点击事件
        val audioListButton = findViewById<TextView>(R.id.btn_audio_list)
        audioListButton.visibility = View.VISIBLE
        audioListButton.setOnClickListener {
            val popup = TipPopup.Builder(this)
                    .setContentView(buildAudioListView())
                    .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).build()

            // Keeps the popup so that a row click can dismiss it. It drops below the toolbar with
            // an 8 dp offset.
            audioListPopup = popup.showAsDropDown(toolbar, true, DpConverter.dpToPx(8f).toInt())
        }
    }
    /**
     * Builds one row per record inside a vertical layout wrapped in a ScrollView, so a long list
     * scrolls. Row labels count from 1, so index 0 shows as file 1.
     */
    private fun buildAudioListView(): ScrollView {
        val scrollView = ScrollView(this)
        val rootLayout = LinearLayout(this)
        with(rootLayout) {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        scrollView.addView(rootLayout)
        audioRecords.forEachIndexed { index, record ->
            val itemView = LayoutInflater.from(this).inflate(R.layout.audio_file_item_layout, rootLayout, false)

            val tvAudioName = itemView.findViewById<TextView>(R.id.tv_audio_item).apply {
                text = getString(R.string.audio_file_name, index + 1) // 音频文件序号名称
            }
            val tvAudioTime = itemView.findViewById<TextView>(R.id.tv_audio_time).apply {
                // The duration is read by opening the file, so each row prepares a MediaPlayer. An
                // unreadable file shows an empty time.
                text = formatDuration(record.audioFile.absolutePath);
            }


            val ivStatus = itemView.findViewById<ImageView>(R.id.iv_audio_stauts)



            // 根据状态设置不同的图片和颜色
            if (index == selectedIndex) {
                ivStatus.setImageResource(R.mipmap.icon_audio_play)
                tvAudioName.setTextColor(ContextCompat.getColor(this, R.color.color_00b29a))
                tvAudioTime.setTextColor(ContextCompat.getColor(this, R.color.color_00b29a))
            } else {
                ivStatus.setImageResource(R.mipmap.icon_audio_stop)
                tvAudioName.setTextColor(ContextCompat.getColor(this, R.color.pen_status_label_color))
                tvAudioTime.setTextColor(ContextCompat.getColor(this, R.color.color_505050))
            }

            // The last row drops its divider. With three records, only index 2 hides it.
            if (index == audioRecords.size - 1) {
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            }
            // The row index is stored with the layout id as key, and itemClickListener reads it
            // back to know which record was chosen.
            itemView.setTag(R.layout.audio_file_item_layout, index)
            itemView.setOnClickListener(itemClickListener)
            rootLayout.addView(itemView)
        }
        return scrollView
    }


    /**
     * Used for the first fill. A null list leaves the queue empty. Strokes keep the list's order,
     * which dispatchStrokes relies on.
     */
    private fun enqueueStrokes(strokes: java.util.ArrayList<PenStroke>?) {
        // 清空 pendingStrokes 以确保没有遗留的数据
        pendingStrokes.clear()

        strokes?.forEach { currentStroke ->
            pendingStrokes.offer(currentStroke)
        }
    }

    /**
     * Synchronized on the activity, because the refill is called from both the playback loop and
     * the seek job.
     */
    @Synchronized
    private fun enqueueStrokesSync(strokes: java.util.ArrayList<PenStroke>?) {
        // 清空 pendingStrokes 以确保没有遗留的数据
        pendingStrokes.clear()

        strokes?.forEach { currentStroke ->
            pendingStrokes.offer(currentStroke)
        }
    }

    /**
     * Stops everything tied to the old record before another is prepared. It zeroes lastPosition
     * so that the next polled position counts as forward.
     */
    private fun resetPlayback() {
        player?.release()
        playbackJob?.cancel(null)
        seekJob?.cancel(null)
        lastPosition = 0
        findViewById<StrokeView>(R.id.stroke_view).clearPages(false)
    }

    /**
     * Cancels any running seek redraw and any earlier loop before launching, so repeated calls
     * leave a single polling job.
     */
    private fun startPlaybackLoop() {
        seekJob?.cancel(null)
        playbackJob?.cancel(null)
        // Polls the player every 500 ms. A position lower than lastPosition means playback went
        // backwards. In that case the queue is refilled, the pages are cleared, and everything is
        // redrawn up to the new position. It runs on the main thread, which owns the stroke view;
        // delay suspends without blocking it.
        playbackJob = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                var curPosition = player?.currentPosition ?: 0L
                LogUtils.info("PlayAudioActivity", "curPosition:$curPosition,lastPosition:$lastPosition");
                if (curPosition >= lastPosition) {
                    // When the position moved forward or stayed the same, only strokes newer than
                    // the last pass are still queued, so just those get drawn, paced.
                    dispatchStrokes(curPosition, true, this)
                } else {
                    // Example: with lastPosition 8000 and curPosition 3000, the queue gets every
                    // stroke back, the pages clear, and strokes up to 3000 ms into the record are
                    // drawn again.
                    enqueueStrokesSync(strokes)
                    findViewById<StrokeView>(R.id.stroke_view).clearPages(false)
                    dispatchStrokes(curPosition, true, this)
                }
                lastPosition = curPosition
                delay(500)
            }
        }
    }

    /**
     * Redraws once for a seek from the control view, and negative targets clamp to 0. The polling
     * loop is cancelled here and not restarted. It starts again when the listener sees STATE_READY
     * with playWhenReady, or when play or pause is dispatched.
     */
    private fun seekTo(position: Long) {
        val safePosition = if (position < 0) 0L else position
        playbackJob?.cancel(null)
        seekJob?.cancel(null)
        seekJob = GlobalScope.launch(Dispatchers.Main) {

            if (safePosition >= lastPosition) {
                // Seek redraws are unpaced, so every stroke up to the target appears in one pass.
                dispatchStrokes(safePosition, false, this)
            } else {
                enqueueStrokesSync(strokes)
                findViewById<StrokeView>(R.id.stroke_view).clearPages(false)
                dispatchStrokes(safePosition, false, this)
            }
            lastPosition = safePosition;

        }
    }

    /**
     * Takes strokes from the head of pendingStrokes while a stroke's time is at or before
     * startTime + position, and sends each of its points to the StrokeView as a DotUnit. Example:
     * a startTime of 1000 and a position of 2500 give 3500, so strokes stamped up to 3500 are
     * drawn and a stroke stamped 3600 stays queued. The queue must be in ascending time order,
     * because the scan stops at the first later stroke. A null scope is never treated as
     * cancelled.
     */
    internal suspend fun dispatchStrokes(position: Long, paced: Boolean, scope: CoroutineScope?) {
        var record = currentRecord ?: return
        val absoluteTime = record.startTime + position
        var currentStroke: PenStroke? = null
        var pointIndex = 0
        var pointsCount = 0
        // The loop alternates between taking the next stroke and stepping through that stroke's
        // points. Each pass sends at most one point.
        var waitingForStroke = true

        while (true) {
            if (waitingForStroke) {
                // Cancellation is checked at stroke boundaries, so a cancelled job returns before
                // taking another stroke.
                if (scope != null && !scope.isActive) return
                val nextStroke = pendingStrokes.peek() ?: break
                if (nextStroke.time > absoluteTime) break

                // The stroke is removed before its points are drawn, so it is consumed even if
                // drawing stops partway. Only a refill brings it back.
                pendingStrokes.remove(nextStroke)

                // Strokes stamped before the record started are dropped without being drawn.
                if (nextStroke.time < currentRecord?.startTime ?: 0L) continue

                currentStroke = nextStroke
                pointsCount = nextStroke.list.size
                pointIndex = 0
                waitingForStroke = false
            } else {
                pointIndex++
            }

            // Once pointIndex passes the last point, or the scope is cancelled, the else branch
            // asks for a new stroke.
            if (pointIndex < pointsCount && (scope == null || scope.isActive)) {
                val point = currentStroke!!.list[pointIndex]
                val dotUnit = DotUnit().apply {
                    this.pageId = currentStroke.page
                    this.actionType = currentStroke.action
                    this.timestamp = currentStroke.time
                    this.x = point.x
                    this.y = point.y
                    this.force = point.f
                    // Example: a three-point stroke gives DOWN, MOVE, UP. A one-point stroke gives
                    // only DOWN, because index 0 is matched first.
                    this.type = when (pointIndex) {
                        0 -> Dot.DotType.PEN_DOWN
                        currentStroke.list.lastIndex -> Dot.DotType.PEN_UP
                        else -> Dot.DotType.PEN_MOVE
                    }
                }

                // The colour is set for each point from its stroke: strokes use the pen colour and
                // marks use the mark colour.
                when (currentStroke.action) {
                    PenStroke.ACTION_STROKE -> findViewById<StrokeView>(R.id.stroke_view).setPenColor(PaletteColor.from(currentStroke.color))
                    PenStroke.ACTION_MARK -> findViewById<StrokeView>(R.id.stroke_view).setMarkColor(PaletteColor.from(currentStroke.color))
                }

                findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)

                // Paced drawing waits 15 ms per point, so a 40-point stroke takes about 600 ms. A
                // cancelled job also stops at this delay.
                if (paced) delay(15L)

                waitingForStroke = false
            } else {
                waitingForStroke = true
            }

        }
    }
    /**
     * Builds a fresh ExoPlayer for the record's file and hands it to the control view. Preparing
     * only loads the media. Stroke drawing begins through the listener or the control dispatcher.
     */
    private fun preparePlayer(record: AudioRecord) {
        val bandwidthMeter = DefaultBandwidthMeter()
        //轨道选择
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        //Track选择器
        val trackSelector: DefaultTrackSelector = DefaultTrackSelector(trackSelectionFactory)
        // Replaces the player field without releasing the previous player, so callers release the
        // old one first, as resetPlayback does.
        player = ExoPlayerFactory.newSimpleInstance(applicationContext,trackSelector)
        //数据工厂
        var dataSourceFactory:DefaultDataSourceFactory = DefaultDataSourceFactory(


                applicationContext,
                Util.getUserAgent(applicationContext, "AIWrite"),
                bandwidthMeter)
        val uri = Uri.parse(record.audioFile.path)

        val audioSource: ExtractorMediaSource =
                ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player?.prepare(audioSource);
        player?.addListener(playerListener)
        val controlView: PlayerControlView = findViewById(R.id.player_control_view)
        controlView.setPlayer(player)
        controlView.setShowTimeoutMs(-1); // 不自动隐藏
        // Routes play, pause and seek taps through controlDispatcher so that stroke drawing
        // follows them.
        findViewById<PlayerControlView>(R.id.player_control_view).setControlDispatcher(controlDispatcher)


    }

    /**
     * Starts the polling loop when playback becomes ready with play requested. Stops it when the
     * media ends, which leaves the drawn strokes on screen.
     */
    private val playerListener = object : Player.DefaultEventListener() {


        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            LogUtils.error("PlayAudioActivity", "onPlayerStateChanged->$playbackState")
            when (playbackState) {
                Player.STATE_READY -> {
                    if (playWhenReady) {
                        startPlaybackLoop()
                    }
                }

                Player.STATE_ENDED -> {
                    playbackJob?.cancel(null)

                }
            }
        }
    }

    /**
     * Each override keeps the strokes in step first and then lets the default dispatch act on the
     * player.
     */
    private val controlDispatcher = object : PlayerControlView.DefaultDispatcher() {


        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            LogUtils.error("PlayAudioActivity", "dispatchSetPlayWhenReady $playWhenReady");
            // Called for both play and pause. After a pause, the restarted loop sees an unchanged
            // position and finds no new strokes to draw.
            startPlaybackLoop();
            return super.dispatchSetPlayWhenReady(player, playWhenReady)
        }

        override fun dispatchSeekTo(player: Player?, windowIndex: Int, positionMs: Long): Boolean {
            // The stroke redraw is launched before the player itself seeks.
            seekTo(positionMs)
            return super.dispatchSeekTo(player, windowIndex, positionMs)
        }

        override fun dispatchSeekBy(player: Player, windowIndex: Int, positionMs: Long): Boolean {
            LogUtils.error("PlayAudioActivity", "dispatchSeekTo-> positionMs:" + positionMs + " , currentPosition:" + player.currentPosition);
            seekTo(positionMs)
            return super.dispatchSeekBy(player, windowIndex, positionMs)

        }


    }

    /**
     * Switches records in a fixed order: the old player and jobs go first, then the selection and
     * current record change, then a new player is prepared and the button shows the new file
     * number.
     */
    private val itemClickListener = View.OnClickListener { v ->
        audioListPopup?.dismiss()


        val index = v.getTag(R.layout.audio_file_item_layout) as Int
        // An index outside the list is ignored, and the current record keeps playing.
        if (index >= 0 && index < audioRecords.size) {
            resetPlayback()
            selectedIndex = index
            currentRecord = audioRecords[index]
            preparePlayer(audioRecords.get(index))
            val tvFileName = findViewById<TextView>(R.id.btn_audio_list)
            tvFileName.text = getString(R.string.audio_file_name,index+1)

        }


    }
    /**
     * Returns the length in milliseconds formatted as mm:ss, or an empty text for a file that
     * cannot be read or prepared. The player is released either way.
     */
    fun formatDuration(path: String): String {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            val duration = mediaPlayer.duration
            return TimeUtils.formatTimeOfDay(duration.toLong(), "mm:ss")
        } catch (e: IOException) {
            return ""
        } finally {
            mediaPlayer.release()
        }

    }


    /**
     * Jobs launched in GlobalScope are not cancelled with the activity, so both are cancelled
     * here, and the player is released.
     */
    override fun onDestroy() {
        player?.release()
        playbackJob?.cancel(null)
        seekJob?.cancel(null)
        super.onDestroy()
    }

    private var audioListPopup: TipPopup? = null
    /**
     * The row highlighted in the audio list. It changes only on a row click, so the first record
     * is highlighted until then.
     */
    private var selectedIndex:Int = 0;
    private var strokes: ArrayList<PenStroke> = ArrayList()
    /**
     * Filled from the current model in loadAudioRecords. Row indices in the popup match indices in
     * this list.
     */
    private var audioRecords: ArrayList<AudioRecord> = ArrayList()
    /**
     * Strokes still waiting to be drawn, consumed from the head by dispatchStrokes and refilled
     * from strokes on backward jumps. Both the polling loop and the seek job take from it.
     */
    private val pendingStrokes = ConcurrentLinkedQueue<PenStroke>()
}

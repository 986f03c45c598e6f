/*
 * Runs the editing screen for one handwritten note. It loads or creates the note, sends live pen
 * dots to the stroke view, and switches between the stroke, mark and eraser tools. onCreate builds
 * the view model and observes it. Only after syncStatus reports SUCCESS or FAILED does
 * observePenCache load the note into stroke_view and start reacting to pen cache status events.
 * Those events queue uploads of the stroke and thumbnail files, re-enable undo, and on FINISHED
 * save the note and close the screen. Recording, title editing, sharing and the HDR, audio and
 * replay screens are reached from the tool bar and the options menu.
 */
package com.zenvavia.aiwriter.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.constants.FileType
import com.zenvavia.aiwriter.menu.MenuConnectActionProvider
import com.zenvavia.aiwriter.oss.UploadManager
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.pen.activity.HDRActivity
import com.zenvavia.aiwriter.pen.activity.ReplayActivity
import com.zenvavia.aiwriter.repository.Status
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.showToast
import com.zenvavia.aiwriter.user.bitmap.PermissionHelper
import com.zenvavia.aiwriter.user.bitmap.ShareExportUtil
import com.zenvavia.aiwriter.user.bitmap.ShareHelper
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.user.note.ShareHelperNote
import com.zenvavia.aiwriter.util.DpConverter
import com.zenvavia.aiwriter.util.RecorderManager
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.aiwriter.viewmodel.EditNoteViewModel
import com.zenvavia.aiwriter.widget.CommDialog
import com.zenvavia.aiwriter.widget.EraserPicker
import com.zenvavia.aiwriter.widget.LoadingDialog
import com.zenvavia.aiwriter.widget.PaletteView
import com.zenvavia.aiwriter.widget.TipPopup
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.cache.PenCacheStatus
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.ui.view.StrokeView
import com.hwangjr.rxbus.RxBus
import com.tencent.stat.StatService
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_edit_note.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.Properties
import java.util.Timer
import java.util.TimerTask

/**
 * The activity is its own click listener, so every view registered with setOnClickListener(this)
 * is handled by view id in onClick.
 */
class EditNoteActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Tag used for the Logger and Log output from this screen.
         */
        val TAG: String = EditNoteActivity::class.java.simpleName
    }

    /**
     * 橡皮擦布局是否显示
     */
    var eraserChooseVisible = false
    /**
     * 是否撤销上次绘制
     */
    var revoked: Boolean = false
    /**
     * True while the pen color popup is open. onClick checks it together with the pen button's
     * selected state to decide whether a tap opens or closes the palette.
     */
    var intelligencePenPopupShowing = false
    /**
     * Same role as intelligencePenPopupShowing, but for the mark color popup opened from
     * btn_stroke_color.
     */
    var strokeColorPopupShowing = false

    /**
     * 橡皮擦不同大小选择器
     */
    private lateinit var eraserPicker: EraserPicker
    /**
     * Palette shown in the pen popup. Its onColorPicked closes the popup, applies the color and
     * stores it in penColor.
     */
    private lateinit var paletteView: PaletteView
    /**
     * Palette shown in the mark popup. Its onColorPicked closes the popup, applies the color and
     * stores it in markColor.
     */
    private lateinit var paletteMarkView: PaletteView
    /**
     * Stays null until the pen button first opens its popup, which is why every dismiss call uses
     * a safe call.
     */
    private var intelligencePenPopup: TipPopup? = null
    private var strokeColorPopup: TipPopup? = null


    /**
     * Created in onCreate through a custom factory. Every lifecycle method and observer after
     * onCreate assumes it is already set.
     */
    private lateinit var viewModel: EditNoteViewModel
    /**
     * Assigned and registered on RxBus only in onCreateOptionsMenu, when the menu has a
     * menu_connect item. onDestroy unregisters it.
     */
    private lateinit var connectActionProvider: MenuConnectActionProvider

    /**
     * 录音文件的个数,为0时不显示
     */
    var audioCount = 0
    /**
     * Set when onResume hands penDotListener to PenManager, so onDestroy only removes a callback
     * that this screen actually installed.
     */
    private var listenerRegistered = false

    /**
     * 标记模式
     */
    var markMode = false

    /**
     * Last pen color picked. It is reapplied when the pen tool becomes active and on every dot
     * drawn in stroke mode.
     */
    private var penColor = PaletteColor.COLOR_0
    /**
     * Last mark color picked. It is reapplied when the mark tool becomes active and on every dot
     * drawn in mark mode.
     */
    private var markColor = PaletteColor.COLOR_0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_note)
        // Must run before the remaining steps, which read or write views bound by initViews.
        initViews()
        // A missing arg_note_bean extra gives a fresh NoteEntity built from
        // EditNoteViewModel.createSuffix(), which is treated as a new note.
        val note = (intent.getSerializableExtra("arg_note_bean") as NoteEntity?)
                ?: NoteEntity(EditNoteViewModel.createSuffix())
        // A null recordFiles list leaves audioCount at 0, so the counter text below is never
        // written.
        if (note.recordFiles != null) {
            audioCount = note.recordFiles!!.size
        }
        // A factory is needed because EditNoteViewModel takes the note and the application in its
        // constructor. ViewModelProviders creates the model through the factory only when none is
        // stored yet for this activity.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return EditNoteViewModel(note, application) as T
            }
        })[EditNoteViewModel::class.java]
        // Paired with the unregister call in onDestroy.
        RxBus.get().register(this)
        observeViewModel()
        // Runs after observeViewModel, so the syncStatus observer is already attached when this
        // call starts reporting.
        viewModel.downloadMissingFiles()
        if (audioCount > 0) {
            tv_audio_count.text = audioCount.toString()
        }
        // The pen tool starts selected. updateToolButtonSizes then makes the pen button tall and
        // reapplies penColor.
        btn_intelligence_pen.isSelected = true
        updateToolButtonSizes()
    }

    override fun onNewIntent(intent: Intent?) {
        // Only logs; a new intent does not change which note is being edited.
        super.onNewIntent(intent)
        LogUtils.info("onNewIntent")
    }

    /**
     * Wires the toolbar and tool buttons, builds the eraser picker and both palettes, and sets the
     * starting tool state: eraser radius 15f, middle eraser size, pen color COLOR_0, eraser
     * chooser hidden.
     */
    @SuppressLint("InflateParams")
    private fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The navigation icon goes through onBackPressed, so it follows the same save path as the
        // back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        tv_title.setOnClickListener(this)
        btn_record_audio.setOnClickListener(this)
        btn_recording.setOnClickListener(this)
        btn_eraser.setOnClickListener(this)
        btn_eraser_big_icon.setOnClickListener(this)
        btn_eraser_middle_icon.setOnClickListener(this)
        btn_eraser_small_icon.setOnClickListener(this)
        tv_eraser_clear_notes.setOnClickListener(this)
        btn_stroke_color.setOnClickListener(this)
        btn_intelligence_pen.setOnClickListener(this)
        // The picker is inflated without a parent and never attached. It only turns an item index
        // into a radius through getSelectEraserRadius.
        eraserPicker = LayoutInflater.from(this).inflate(R.layout.eraser_picker_layout, null, false) as EraserPicker
        // The starting radius is set directly. selectItem(1) below and btn_eraser_middle_icon keep
        // the picker and the buttons on the middle size to match.
        stroke_view.eraserRadius = 15f
        eraserPicker.selectItem(1)
        paletteView = PaletteView(this)
        // The popup is dismissed and its flag cleared before the color is applied, so the next tap
        // on the pen button reopens the palette instead of closing it.
        paletteView.onColorPicked = {
            intelligencePenPopup?.dismiss()
            intelligencePenPopupShowing = false
            updatePenColor(it)
            penColor = it
        }
        paletteMarkView = PaletteView(this)
        paletteMarkView.onColorPicked = {
            strokeColorPopup?.dismiss()
            strokeColorPopupShowing = false
            updateMarkColor(it)
            markColor = it
        }
        LogUtils.info("initView -> setStrokeColor(PaletteColor.COLOR_0)")
        // Puts stroke_view and the pen button image on COLOR_0, matching the default value of
        // penColor.
        updatePenColor(PaletteColor.COLOR_0)
        show_eraser_choose_layout.visibility = View.GONE
        eraserChooseVisible = false
        btn_eraser_middle_icon.isSelected = true
    }


    /**
     * Sends the color to stroke_view and swaps the pen button image for the matching selector
     * drawable. A color outside COLOR_0..COLOR_7 changes only stroke_view and leaves the image as
     * it is.
     */
    private fun updatePenColor(color: PaletteColor) {
        stroke_view.setPenColor(color, true)


        when (color) {
            PaletteColor.COLOR_0 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector0)
            }
            PaletteColor.COLOR_1 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector1)
            }
            PaletteColor.COLOR_2 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector2)
            }
            PaletteColor.COLOR_3 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector3)
            }
            PaletteColor.COLOR_4 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector4)
            }
            PaletteColor.COLOR_5 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector5)
            }
            PaletteColor.COLOR_6 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector6)
            }
            PaletteColor.COLOR_7 -> {
                btn_intelligence_pen.setImageResource(R.drawable.intelligence_pen_color_selector7)
            }
            else -> {}
        }
    }

    /**
     * Mark-tool counterpart of updatePenColor. It updates stroke_view's mark color and the
     * btn_stroke_color image, and any other color leaves the image unchanged.
     */
    private fun updateMarkColor(color: PaletteColor) {
        stroke_view.setMarkColor(color, true)
        when (color) {
            PaletteColor.COLOR_0 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector0)
            }
            PaletteColor.COLOR_1 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector1)
            }
            PaletteColor.COLOR_2 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector2)
            }
            PaletteColor.COLOR_3 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector3)
            }
            PaletteColor.COLOR_4 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector4)
            }
            PaletteColor.COLOR_5 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector5)
            }
            PaletteColor.COLOR_6 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector6)
            }
            PaletteColor.COLOR_7 -> {
                btn_stroke_color.setImageResource(R.drawable.mk_pen_color_selector7)
            }
            else -> {}
        }
    }

    /**
     * 笔点回调:未加载时缓存点,否则按当前模式绘制
     */
    private val penDotListener = fun(dot: DotUnit): Boolean {
        // While PenCacheManager reports that it is not loading, each dot is parked in PenManager's
        // cache and false is returned. The first dot that arrives after loading begins drains all
        // of them.
        if (!PenCacheManager.getInstance().isLoading()) {
            PenManager.getInstance().cacheDot(dot)
            return false
        }
        // Writing with the pen while the eraser is selected switches back to the mark or pen tool,
        // as markMode says, and hides the eraser chooser.
        if (btn_eraser.isSelected) {
            btn_eraser.isSelected = false
            show_eraser_choose_layout.visibility = View.GONE
            eraserChooseVisible = false
            if (markMode) {
                btn_stroke_color.isSelected = true
                stroke_view.editMode = StrokeView.EditMode.MARK
            } else {
                btn_intelligence_pen.isSelected = true
                stroke_view.editMode = StrokeView.EditMode.STROKE
            }
            updateToolButtonSizes()
        }
        // The action type is set on this dot and on PenDotCacheHelper before the cached dots are
        // drained, so the helper handles them under the current mode. The tool color is also
        // reapplied on every dot.
        if (markMode) {
            dot.actionType = PenStroke.ACTION_MARK
            PenDotCacheHelper.setStrokeAction(PenStroke.ACTION_MARK)
            updateMarkColor(markColor)
        } else {
            dot.actionType = PenStroke.ACTION_STROKE
            PenDotCacheHelper.setStrokeAction(PenStroke.ACTION_STROKE)
            updatePenColor(penColor)
        }
        // Cached dots go to PenDotCacheHelper and into the view's queue before the current dot, so
        // dots written earlier are queued first.
        PenManager.getInstance().drainCachedDots {
            PenDotCacheHelper.handleDot(it)
            stroke_view.enqueueDot(it)
        }
        // While an undo is being redrawn, revoked stays true until the REMOVE_LAST redraw
        // callback. Live dots are then not drawn, but true is still returned.
        if (revoked) return true
        stroke_view.enqueueDot(dot)
        return true
    }

    private fun observeViewModel() {
        // A null or empty noteName leaves whatever title the layout already shows.
        if (viewModel.getNote().noteName != null) {
            if (viewModel.getNote().noteName!!.isNotEmpty()) {
                tv_title.text = viewModel.getNote().noteName
            }
        }
        // Every non-null result is toasted and logged. SUCCESS shows the delete toast for code 2,
        // or notifies ShareHelperNote for a new note, then closes the screen. FAILED shows the
        // delete or save error and keeps the screen open. Any other status is ignored.
        viewModel.getResult().observe(this, Observer { result ->
            if (result == null) return@Observer
            showToast(result.toString())
            Logger.debug(TAG, result.toString())
            when (result.status) {
                Status.SUCCESS -> {
                    if (result.code == 2) {
                        ToastHelper.showMidToast(this, getString(R.string.toast_edit_note_delete_success))
                    } else if (viewModel.isNewNote()) {
                        ShareHelperNote.onNoteCreated(viewModel.getNote().noteId)
                    }
                    LoadingDialog.dismissLoading()
                    finish()
                }
                Status.FAILED -> {
                    if (result.code == 2) {
                        ToastHelper.showMidToast(this, getString(R.string.toast_edit_note_delete_failed))
                        showToast(result.message.toString())
                    } else {
                        ToastHelper.showMidToast(this, getString(R.string.toast_edit_note_save_failed))
                    }
                    LoadingDialog.dismissLoading()
                }
                else -> {
                }
            }
        })
        // RUNNING shows the loading dialog with resource.message. SUCCESS and FAILED both continue
        // to observePenCache, so the note opens even when downloading files failed; FAILED also
        // clears the dot-file syncing flag and shows a toast.
        viewModel.syncStatus.observe(this, Observer { resource ->
            if (resource == null) return@Observer
            when (resource.status) {
                Status.SUCCESS -> {
                    LoadingDialog.dismissLoading()
                    observePenCache()
                }
                Status.RUNNING -> {
                    // The old dialog is dismissed first, so each RUNNING update shows one dialog
                    // carrying the latest message.
                    LoadingDialog.dismissLoading()
                    LoadingDialog.showLoading(this, 0, resource.message)
                }
                Status.FAILED -> {
                    viewModel.setDotFileSyncing(false)
                    ToastHelper.showMidToast(this, getString(R.string.toast_download_files_failed))
                    LoadingDialog.dismissLoading()
                    observePenCache()
                }
                else -> {
                }
            }
        })
    }


    /**
     * Loads the note's pages into stroke_view and redraws them if the view model asks for it. It
     * then reacts to status events from the current pen cache model, which cover saving,
     * uploading, undo and closing the screen.
     */
    private fun observePenCache() {
        stroke_view.loadNote(viewModel.getNote().noteId)
        if (viewModel.needsRedraw()) {
            LoadingDialog.showLoading(this, 0, "正在重绘...")
            // The loading dialog closes only from the redraw callback, so it stays up for the
            // whole redraw.
            stroke_view.redraw { LoadingDialog.dismissLoading() }
        }
        // When getCurrentModel returns null, nothing is observed and none of the status branches
        // below run.
        PenCacheManager.getInstance().getCurrentModel()?.statusLiveData?.observe(this, Observer {
            if (it == null) return@Observer
            when (it.status) {
                // On the first stroke, the wall-clock hour, minute and second go out as a
                // writeTime event, and the writeDuration event begins; onBackPressed ends it. The
                // note is marked for saving and the stroke file upload is queued through the view
                // model.
                PenCacheStatus.FIRST_STROKE -> {
                    /** 写笔记时长 */
                    val calendar = Calendar.getInstance()
                    val map = Properties()
                    map.setProperty("hour", calendar.get(Calendar.HOUR_OF_DAY).toString())
                    map.setProperty("minute", calendar.get(Calendar.MINUTE).toString())
                    map.setProperty("second", calendar.get(Calendar.SECOND).toString())
                    StatService.trackCustomKVEvent(this, "writeTime", map)
                    StatService.trackCustomBeginKVEvent(this, "writeDuration", null)
                    viewModel.setNeedsSave(true)
                    viewModel.setAudioRecorded(true)
                    val dotFile = it.cacheData.strokeFile
                    val dotTask = UploadTask(viewModel.getNote().noteId, FileType.DOT_FILE)
                    dotTask.remotePath = dotFile.name
                    dotTask.remoteUrl = dotFile.path
                    dotTask.totalBytes = TimeUtils.now()
                    viewModel.queueUpload(dotTask)
                }
                // Each new stroke re-enables the undo view that an undo click disabled. It also
                // sets the dot-file syncing flag, which makes FINISHED upload the thumbnail and
                // the stroke file.
                PenCacheStatus.NEW_STROKE -> {
                    eraser_revoke_view.setOnClickListener(this)
                    eraser_revoke_view.setBackgroundResource(R.drawable.ic_eraser_selected)
                    viewModel.setNeedsSave(true)
                    viewModel.setAudioRecorded(true)
                    viewModel.setDotFileSyncing(true)
                }
                // Unlike the other branches, these uploads are queued on UploadManager directly
                // rather than through the view model. Both tasks are queued before the local cache
                // data is deleted.
                PenCacheStatus.CLEARALL -> {
                    /** 一键清除备份缩略图 */
                    val imgFile = it.cacheData.thumbnailFile
                    val imgTask = UploadTask(viewModel.getNote().noteId, FileType.IMG_FILE)
                    imgTask.remotePath = imgFile.name
                    imgTask.remoteUrl = imgFile.path
                    imgTask.totalBytes = TimeUtils.now()
                    UploadManager.instance.queueUpload(imgTask)
                    /** 一键清除备份点阵文件 */
                    val dotFile = it.cacheData.strokeFile
                    val dotTask = UploadTask(viewModel.getNote().noteId, FileType.DOT_FILE)
                    dotTask.remotePath = dotFile.name
                    dotTask.remoteUrl = dotFile.path
                    dotTask.totalBytes = TimeUtils.now()
                    UploadManager.instance.queueUpload(dotTask)
                    it.cacheData.deleteAll()
                }
                // revoked is reset only inside the redraw callback, so penDotListener skips live
                // dots for the whole redraw.
                PenCacheStatus.REMOVE_LAST -> {
                    LoadingDialog.showLoading(this, 0, "正在撤销...")
                    stroke_view.redraw {
                        revoked = false
                        LoadingDialog.dismissLoading()
                    }
                }
                // Uploads happen only when NEW_STROKE set the syncing flag. The note is then saved
                // if needed. The screen closes here only when the view model reports no sync in
                // progress; otherwise it stays open with the loading dialog.
                PenCacheStatus.FINISHED -> {
                    /** 修改的笔迹保存完毕 */
                    if (viewModel.isDotFileSyncing()) {
                        /** 更新缩略图, 开始备份*/
                        val imgFile = it.cacheData.thumbnailFile
                        val imgTask = UploadTask(viewModel.getNote().noteId, FileType.IMG_FILE)
                        imgTask.remotePath = imgFile.name
                        imgTask.remoteUrl = imgFile.path
                        imgTask.totalBytes = TimeUtils.now()
                        viewModel.queueUpload(imgTask)
                        val dotFile = it.cacheData.strokeFile
                        val dotTask = UploadTask(viewModel.getNote().noteId, FileType.DOT_FILE)
                        dotTask.remotePath = dotFile.name
                        dotTask.remoteUrl = dotFile.path
                        dotTask.totalBytes = TimeUtils.now()
                        viewModel.queueUpload(dotTask)
                    }
                    viewModel.saveIfNeeded()
                    if (!viewModel.isSyncing()) {
                        LoadingDialog.dismissLoading()
                        finish()
                    }
                }
                else -> {}
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Set on every return to the front: a screen opened over this one (the connect wizard)
        // takes the one pen callback.
        PenManager.getInstance().setPenCallback(penDotListener)
        // Lets onDestroy know the pen callback was set by this screen.
        listenerRegistered = true
    }

    override fun onDestroy() {
        //笔尖颜色重置
        updatePenColor(PaletteColor.COLOR_0)
        updateMarkColor(PaletteColor.COLOR_0)
        markMode = false
        // Both registrations are dropped here: the activity's from onCreate and the connect
        // provider's from onCreateOptionsMenu.
        RxBus.get().unregister(this)
        RxBus.get().unregister(connectActionProvider)
        // The callback is removed only if onResume had installed it.
        if (listenerRegistered) {
            PenManager.getInstance().removePenCallback(penDotListener)
            listenerRegistered = true
        }
        super.onDestroy()
    }

    /**
     * Inflates the menu and hooks the connect item's action provider to RxBus. If the menu is null
     * or has no menu_connect item, it returns early without assigning connectActionProvider.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_note, menu)
        if (menu == null) return super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.menu_connect) ?: return super.onPrepareOptionsMenu(menu)
        connectActionProvider = MenuItemCompat.getActionProvider(item) as MenuConnectActionProvider
        RxBus.get().register(connectActionProvider)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Calls setOptionalIconsVisible(true) through reflection on menus whose class simple name is
     * MenuBuilder, so overflow items show their icons. Any reflection failure is printed and the
     * menu opens as usual.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        if (menu != null) {
            if (menu.javaClass.simpleName.equals("MenuBuilder", ignoreCase = true)) {
                try {
                    val method = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.javaPrimitiveType)
                    method.isAccessible = true
                    method.invoke(menu, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onClick(v: View?) {
        // A null view is ignored; every other click is dispatched by view id.
        if (v == null) return
        when (v.id) {
            // Closes both color popups and switches stroke_view to eraser mode. Each tap toggles
            // the size chooser. markMode is left as it is, so the next pen dot returns to the tool
            // used before.
            R.id.btn_eraser -> {
                intelligencePenPopupShowing = false
                strokeColorPopupShowing = false
                intelligencePenPopup?.dismiss()
                strokeColorPopup?.dismiss()
                stroke_view.editMode = StrokeView.EditMode.ERASER
                Log.i(TAG, "getSelectEraserRadius: " + eraserPicker.getSelectEraserRadius())
                btn_eraser.isSelected = true
                if (eraserChooseVisible) {
                    show_eraser_choose_layout.visibility = View.GONE
                    eraserChooseVisible = false
                } else {
                    show_eraser_choose_layout.visibility = View.VISIBLE
                    eraserChooseVisible = true
                }
                btn_stroke_color.isSelected = false
                btn_intelligence_pen.isSelected = false
                updateToolButtonSizes()
            }
            // Picker index 2 is the big size, 1 the middle and 0 the small. The radius is read
            // back from the picker, and the chooser closes once a size is picked.
            R.id.btn_eraser_big_icon -> {
                eraserPicker.selectItem(2)
                btn_eraser_small_icon.isSelected = false
                btn_eraser_middle_icon.isSelected = false
                btn_eraser_big_icon.isSelected = true
                stroke_view.eraserRadius = eraserPicker.getSelectEraserRadius()
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
            }
            R.id.btn_eraser_middle_icon -> {
                eraserPicker.selectItem(1)
                btn_eraser_small_icon.isSelected = false
                btn_eraser_middle_icon.isSelected = true
                btn_eraser_big_icon.isSelected = false
                stroke_view.eraserRadius = eraserPicker.getSelectEraserRadius()
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
            }
            R.id.btn_eraser_small_icon -> {
                eraserPicker.selectItem(0)
                btn_eraser_small_icon.isSelected = true
                btn_eraser_middle_icon.isSelected = false
                btn_eraser_big_icon.isSelected = false
                stroke_view.eraserRadius = eraserPicker.getSelectEraserRadius()
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
            }
            // The popup toggles with the button's selected state. A tap while the pen tool is not
            // selected only selects it. A tap while it is selected opens the palette, and the next
            // tap closes it.
            R.id.btn_intelligence_pen -> {
                strokeColorPopupShowing = false
                strokeColorPopup?.dismiss()
                val windowWidth = resources.displayMetrics.widthPixels
                // The popup is the screen width minus 20 dp. For example, a 1080 px screen where
                // dpToPx(20f) returns 60 gives a 1020 px wide popup.
                val popupWidth = windowWidth - DpConverter.dpToPx(20f).toInt()
                var show = false
                if (!intelligencePenPopupShowing && btn_intelligence_pen.isSelected) {
                    intelligencePenPopupShowing = true
                    intelligencePenPopup = TipPopup.Builder(this)
                            .setContentView(paletteView)
                            .setSize(popupWidth, WindowManager.LayoutParams.WRAP_CONTENT)
                            .build()
                            .showAbove(buttons_layout, DpConverter.dpToPx(10f).toInt())
                    show = true
                }
                if (!show) {
                    intelligencePenPopupShowing = false
                    intelligencePenPopup?.dismiss()
                }
                stroke_view.editMode = StrokeView.EditMode.STROKE
                btn_eraser.isSelected = false
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
                btn_stroke_color.isSelected = false
                btn_intelligence_pen.isSelected = true
                // Clearing markMode makes penDotListener tag the following dots as strokes.
                markMode = false
                updateToolButtonSizes()
            }
            R.id.btn_record_audio -> {
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
                // Returns true only when permission is already granted. When the system dialog is
                // shown instead, recording starts from its granted callback.
                if (checkRecordPermission()) {
                    startRecording()
                }
                // Tracked on every tap, whether or not recording actually starts.
                StatService.trackCustomKVEvent(null, "record", null)
            }
            R.id.btn_recording -> {
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
                // Not quiet: the counter and the toasts are updated, unlike the call from
                // onBackPressed.
                stopRecordingAfterDelay(false)

            }
            // Same open and close logic as the pen button, for the mark palette. It also sets
            // markMode, so pen dots are tagged ACTION_MARK.
            R.id.btn_stroke_color -> {
                intelligencePenPopupShowing = false
                intelligencePenPopup?.dismiss()
                val windowWidth = resources.displayMetrics.widthPixels
                val popupWidth = windowWidth - DpConverter.dpToPx(20f).toInt()
                var show = false
                if (!strokeColorPopupShowing && btn_stroke_color.isSelected) {
                    strokeColorPopupShowing = true
                    strokeColorPopup = TipPopup.Builder(this)
                            .setContentView(paletteMarkView)
                            .setSize(popupWidth, WindowManager.LayoutParams.WRAP_CONTENT)
                            .build().showAbove(buttons_layout, DpConverter.dpToPx(10f).toInt())
                    show = true
                }
                if (!show) {
                    strokeColorPopupShowing = false
                    strokeColorPopup?.dismiss()
                }
                btn_stroke_color.isSelected = true
                btn_intelligence_pen.isSelected = false
                stroke_view.editMode = StrokeView.EditMode.MARK
                btn_eraser.isSelected = false
                show_eraser_choose_layout.visibility = View.GONE
                eraserChooseVisible = false
                markMode = true
                updateToolButtonSizes()
            }
            // Undo blocks live dot drawing, disables this view until the next NEW_STROKE, and
            // undoes the last stroke.
            R.id.eraser_revoke_view -> {
                revoked = true
                eraser_revoke_view.setOnClickListener(null)
                eraser_revoke_view.setBackgroundResource(R.drawable.ic_eraser_unselected)
                PenCacheManager.getInstance().undoLastStroke()
            }

            // Asks for confirmation first. The left button has no action, and the right button
            // clears both the pages in stroke_view and PenCacheManager's cache.
            R.id.tv_eraser_clear_notes -> {
                val builder = CommDialog.Builder()
                        .setTitle(getString(R.string.clear_note_dialog_title))
                        .setMessage(getString(R.string.clear_note_dialog_message))
                        .setLeftButton(getString(R.string.clear_note_dialog_left_button_text), DialogInterface.OnClickListener { _, _ -> })
                        .setRightButton(getString(R.string.clear_note_dialog_right_button_text), DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            stroke_view.clearPages()
                            PenCacheManager.getInstance().clearCache()
                        })
                        .setRightBtnTextColor(ContextCompat.getColor(this, R.color.clear_note_dialog_btn_text_color_right))
                        .setLeftBtnTextColor(ContextCompat.getColor(this, R.color.clear_note_dialog_btn_text_color_left))

                builder.create().showDialog(supportFragmentManager)
            }

            R.id.tv_title -> {
                val intent = Intent(this, InputTitleActivity::class.java)
                // The labels are passed as a new mutable list built from the note's labels. The
                // reply comes back in onActivityResult under request code 10000.
                intent.putExtra("arg_result_data", InputTitleActivity.ResultData(viewModel.getNote().noteName, viewModel.getNote().label?.toMutableList()))
                startActivityForResult(intent, 10000)
            }
        }
    }

    /**
     * Makes the selected tool's button tall (90 dp for the eraser, 85 dp for pen or mark) and sets
     * the other two to 54 dp. If several flags are set, the eraser wins over pen, and pen over
     * mark; with none selected, nothing changes. The pen and mark branches also reapply their
     * color.
     */
    private fun updateToolButtonSizes() {
        val eraser = btn_eraser.layoutParams as LinearLayout.LayoutParams
        val intelligencePen = btn_intelligence_pen.layoutParams as LinearLayout.LayoutParams
        val strokeColor = btn_stroke_color.layoutParams as LinearLayout.LayoutParams
        when {
            btn_eraser.isSelected -> {
                eraser.height = resources.getDimension(R.dimen.dp90).toInt()
                btn_eraser.layoutParams = eraser
                intelligencePen.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_intelligence_pen.layoutParams = intelligencePen
                strokeColor.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_stroke_color.layoutParams = strokeColor
            }
            btn_intelligence_pen.isSelected -> {
                intelligencePen.height = resources.getDimension(R.dimen.dp85).toInt()
                btn_intelligence_pen.layoutParams = intelligencePen
                eraser.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_eraser.layoutParams = eraser
                strokeColor.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_stroke_color.layoutParams = strokeColor
                updatePenColor(penColor)
            }
            btn_stroke_color.isSelected -> {
                strokeColor.height = resources.getDimension(R.dimen.dp85).toInt()
                btn_stroke_color.layoutParams = strokeColor
                eraser.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_eraser.layoutParams = eraser
                intelligencePen.height = resources.getDimension(R.dimen.dp54).toInt()
                btn_intelligence_pen.layoutParams = intelligencePen
                updateMarkColor(markColor)
            }
        }

    }

    /**
     * Puts the record button back and shows the saving dialog. After 1200 ms on a Timer thread,
     * the recording is added to the note if RecorderManager is in state 2. quiet suppresses the
     * counter update and the toasts.
     */
    private fun stopRecordingAfterDelay(quiet: Boolean) {
        updateToolButtonSizes()
        rl_record.visibility = View.VISIBLE
        btn_recording.visibility = View.GONE
        LoadingDialog.showLoading(this, 0, getString(R.string.label_edit_note_saving))
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // In any other state nothing is added, and the dialog is simply dismissed.
                if (RecorderManager.getState() == 2) {
                    val recordFile = viewModel.addRecordingFile()
                    if (recordFile == null) {
                        // When quiet is true (from onBackPressed), the toasts and the counter
                        // update are suppressed. A recorded file still marks the note for saving.
                        if (!quiet) {
                            // TimerTask runs off the main thread, so toasts and view updates are
                            // posted to Dispatchers.Main.
                            GlobalScope.launch(Dispatchers.Main) {
                                ToastHelper.showMidToast(this@EditNoteActivity, getString(R.string.toast_record_audio_error))
                            }
                        }
                    } else {
                        if (!quiet) {
                            // The count is incremented on the timer thread and then shown from the
                            // main-thread coroutine.
                            audioCount++
                            GlobalScope.launch(Dispatchers.Main) {
                                tv_audio_count.text = audioCount.toString()
                                ToastHelper.showRecordToast(this@EditNoteActivity)
                            }
                        }
                        // A recorded file marks the note for saving even when quiet is true.
                        viewModel.setNeedsSave(true)
                    }
                }
                LoadingDialog.dismissLoading()
            }
        }, 1200)
    }

    /**
     * Passed to viewModel.startRecording. Among the callbacks shown, d() and a(Int) only log, and
     * a(Double, Double) writes the elapsed time on the recording button.
     */
    private val recorderListener = object : com.czt.mp3recorder.MP3Recorder.a {
        override fun a() {
        }

        override fun b() {
        }

        override fun c() {
        }

        override fun d() {
            Logger.debug(TAG, "record start.")
        }

        override fun a(state: Int) {
            Logger.debug(TAG, "record end.")
        }

        override fun a(duration: Double, volume: Double) {
            var format = "mm:ss"
            val durationLong = duration.toLong()
            // The duration is compared as milliseconds against 60 * 60 * 1000 = 3,600,000. A value
            // of 3,700,000 therefore switches the format to HH:mm:ss, while anything up to one
            // hour uses mm:ss.
            if (durationLong > 60 * 60 * 1000) {
                format = "HH:mm:ss"
            }
            btn_recording.text = TimeUtils.formatDate(durationLong, format)
        }
    }

    /**
     * A second start while already recording is ignored. When viewModel.startRecording returns
     * null, the record button stays and an error toast is shown.
     */
    private fun startRecording() {
        // State 2 is also the state that stopRecordingAfterDelay checks before saving a recording.
        if (RecorderManager.getState() == 2) {
            return
        }
        if (viewModel.startRecording(recorderListener) == null) {
            ToastHelper.showMidToast(this, getString(R.string.toast_record_audio_error))
        } else {
            rl_record.visibility = View.GONE
            btn_recording.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. If it was permanently denied, shows
     * a toast and opens the app's settings screen. Otherwise it requests the permission, and
     * recording starts from the granted callback. Both of those paths return false, so the caller
     * does not start recording a second time.
     */
    private fun checkRecordPermission(): Boolean {
        if (AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            return true
        } else if (AndPermission.hasAlwaysDeniedPermission(this, Manifest.permission.RECORD_AUDIO)) {
            ToastHelper.showMidToast(this, getString(R.string.toast_ask_for_record_audio_permission))
            AndPermission.with(this)
                    .runtime()
                    .setting()
                    .start(0)
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .onGranted(object : Action<List<String>> {
                        override fun onAction(permissions: List<String>) {
                            startRecording()
                        }
                    })
                    .start()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the title request with RESULT_OK and data is handled.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            val resultData = data.getSerializableExtra("arg_result_data") as InputTitleActivity.ResultData
            // A null or empty name keeps the current title. Labels are replaced regardless of
            // their value, and the note is marked for saving even if nothing changed.
            if (resultData.noteName != null) {
                if (resultData.noteName!!.isNotEmpty()) {
                    viewModel.getNote().noteName = resultData.noteName
                    tv_title.text = viewModel.getNote().noteName
                }
            }
            viewModel.getNote().label = resultData.labels
            viewModel.setNeedsSave(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves only when there are changes and the cache reports loading. refreshModel runs
        // before saveNote.
        if (viewModel.needsSave() && PenCacheManager.getInstance().isLoading()) {
            PenCacheManager.getInstance().refreshModel()
            viewModel.saveNote()
        }
    }

    /**
     * super.onBackPressed is not called, so the screen stays open here. It closes later from the
     * FINISHED status or a successful result.
     */
    override fun onBackPressed() {
        // Ends the writeDuration event begun at the first stroke.
        StatService.trackCustomEndKVEvent(this, "writeDuration", null)
        // Bumps modifyTime by 1 on each back press.
        viewModel.getNote().modifyTime = viewModel.getNote().modifyTime + 1
        val map = Properties()
        map.setProperty("userId", UserStore.getUid())
        map.setProperty("noteId", viewModel.getNote().noteId)
        map.setProperty("page", stroke_view.pageMap.size().toString())
        StatService.trackCustomKVEvent(this, "notePage", map)

        // Quiet stop: a running recording is still added to the note, but the counter and the
        // toasts are skipped.
        stopRecordingAfterDelay(true)
        stroke_view.endCache()
        LoadingDialog.showLoading(this, 0, getString(R.string.label_edit_note_saving))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The HDR, audio, replay and share items each wait for the refreshModel callback before
        // opening the next screen or reading page files. The method always returns true.
        when (item.itemId) {
            R.id.menu_HDR -> {
                LoadingDialog.showLoading(this, 0, null)
                PenCacheManager.getInstance().refreshModel {
                    LoadingDialog.dismissLoading()
                    val intent = Intent(this, HDRActivity::class.java)
                    intent.putExtra("arg_note_key", viewModel.getNote().noteId)
                    // need_recognize is true only for a new note. The record-file syncing flag is
                    // cleared after the HDR screen is started.
                    intent.putExtra("need_recognize", viewModel.isNewNote())
                    startActivity(intent)
                    viewModel.setRecordFileSyncing(false)
                    StatService.trackCustomKVEvent(null, "OCRPassiveTrigger", null)

                }
            }
            R.id.menu_audio -> {
                LoadingDialog.showLoading(this, 0, null)
                PenCacheManager.getInstance().refreshModel {
                    LoadingDialog.dismissLoading()
                    val intent = Intent(this, PlayAudioActivity::class.java)
                    intent.putExtra("arg_note_key", viewModel.getNote().noteId)
                    startActivity(intent)
                }
            }
            // Asks for confirmation first; the left button has no action.
            R.id.menu_delete -> {
                val builder = CommDialog.Builder()
                        .setTitle(getString(R.string.delete_note_dialog_title))
                        .setMessage(getString(R.string.delete_note_dialog_message))
                        .setLeftButton(getString(R.string.delete_note_dialog_left_button_text), DialogInterface.OnClickListener { _, _ -> })
                        .setRightButton(getString(R.string.delete_note_dialog_right_button_text), DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            // The outcome of deleteNote is delivered through the result
                            // observer, code 2 branch.
                            viewModel.deleteNote()
                        })
                        .setRightBtnTextColor(ContextCompat.getColor(this, R.color.comm_dialog_btn_text_color_important))
                builder.create().showDialog(supportFragmentManager)
            }
            R.id.menu_replay -> {
                LoadingDialog.showLoading(this, 0, null)
                PenCacheManager.getInstance().refreshModel {
                    LoadingDialog.dismissLoading()
                    val intent = Intent(this, ReplayActivity::class.java)
                    intent.putExtra("arg_note_key", viewModel.getNote().noteId)
                    startActivity(intent)
                }
            }
            R.id.menu_share -> {
                LoadingDialog.showLoading(this, 0, null)
                PenCacheManager.getInstance().refreshModel {
                    // The date and title text are set on ShareExportUtil before the share image is
                    // created. The flush callback decides whether to share: an empty result shows
                    // the empty-stroke toast instead.
                    val pagePaths = PenCacheManager.getInstance().listPagePaths(viewModel.getNote().noteId)
                    setDateText()
                    ShareExportUtil.createShareImage(this, pagePaths)
                    PenCacheManager.getInstance().getCurrentModel()?.flush {
                        LoadingDialog.dismissLoading()
                        if (it.isEmpty()) {
                            ToastHelper.showMidToast(this, getString(R.string.toast_replay_empty_stroke))
                        } else {
                            shareWithPermission(pagePaths)
                        }
                    }
                }
            }
        }
        return true
    }


    /**
     * When requestStoragePermission returns true, the share dialog opens at once. Otherwise the
     * granted or denied action runs once the user answers the permission request.
     */
    private fun shareWithPermission(pagePaths: ArrayList<String>) {
        val grantedAction = object : Action<List<String>> {
            override fun onAction(permissions: List<String>) {
                ShareHelper.showShareDialog(this@EditNoteActivity, pagePaths)
            }
        }
        val deniedAction = object : Action<List<String>> {
            override fun onAction(permissions: List<String>) {
                ToastHelper.showCustomToast(this@EditNoteActivity, "没有权限,无法分享")
                Log.d(TAG, "onAction denied")
            }
        }

        if (PermissionHelper.requestStoragePermission(this, grantedAction, deniedAction)) {
            ShareHelper.showShareDialog(this, pagePaths)
        }
    }


    private fun setDateText() {
        // With unsaved changes the current time is used, otherwise the note's modifyTime. The
        // title comes from the note name either way.
        if (viewModel.needsSave()) {
            ShareExportUtil.setDateText(TimeUtils.now())
        } else {
            ShareExportUtil.setDateText(viewModel.getNote().modifyTime)
        }
        ShareExportUtil.setTitleText(viewModel.getNote().noteName)

    }


}

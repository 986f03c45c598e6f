/*
 * This is the main note list screen. It sends the user to phone login and closes when Room holds
 * no cached user. Otherwise it scopes the pen cache to the user id, creates the list view model,
 * wires the views, and binds the paged note list and network state to a NoteListAdapter. While
 * this screen is registered with PenManager, a dot written with the pen brings the app to the
 * front and opens a new recording. Offline counts toggle a tip bar. Sharing a note follows one
 * path: download missing files, open the note's strokes, export page images, get storage
 * permission, then show the share dialog.
 */
package com.zenvavia.aiwriter.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.onekeyshare.OnekeyShare

import com.zenvavia.aiwriter.AIWriteApplication
import com.zenvavia.aiwriter.AppPrefs
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.GlideHelper
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.adapter.NoteListAdapter
import com.zenvavia.aiwriter.menu.MenuConnectActionProvider
import com.zenvavia.aiwriter.pen.activity.ConnectPenActivity
import com.zenvavia.aiwriter.pen.dialog.LowBatteryDialog
import com.zenvavia.aiwriter.repository.Status
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.showToast
import com.zenvavia.aiwriter.user.PhoneLoginActivity
import com.zenvavia.aiwriter.user.bitmap.PermissionHelper
import com.zenvavia.aiwriter.user.bitmap.ShareExportUtil
import com.zenvavia.aiwriter.user.bitmap.ShareHelper
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.user.setting.MyInfoActivity
import com.zenvavia.aiwriter.viewmodel.EditNoteViewModel
import com.zenvavia.aiwriter.viewmodel.NoteListViewModel
import com.zenvavia.aiwriter.widget.LoadingDialog
import com.zenvavia.aiwriter.widget.CommDialog
import com.zenvavia.aiwriter.widget.smartrefresh.SmartRefreshLayout
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.zenvavia.lib.pen.listener.DotCallback
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.ui.view.StrokeView
import com.hwangjr.rxbus.RxBus
import com.yanzhenjie.permission.Action
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.zenvavia.aiwriter.pen.activity.PenMainActivity

import java.util.ArrayList

class NoteListActivity : BaseToolbarActivity() {

    private lateinit var model: NoteListViewModel
    private val TAG = "NoteListActivity"

    /**
     * Set only when the inflated menu contains the connect item. It is registered on RxBus there
     * and unregistered in onDestroy, and stays null if no menu was created.
     */
    private var connectProvider: MenuConnectActionProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The login check comes first and returns early, so the pen cache, view model and
        // listeners are never set up without a cached user.
        if (!isUserLoggedIn()) {
            startActivity(Intent(this, PhoneLoginActivity::class.java))
            finish()
            return
        }

        // Scopes the pen cache to the current user id, before sharing reads page paths from it
        // through listPagePaths.
        PenCacheManager.getInstance().init(this, UserStore.getUid())
        model = ViewModelProviders.of(this).get(NoteListViewModel::class.java)

        requestPermissions()
        setupClickListeners()
        // The refresh is started before the observers are attached, but LiveData hands the latest
        // value to an observer when it subscribes, so the first result still reaches the list.
        model.refresh()
        showNewUserGuide()
        setupPenListener()
        checkCachedUser()
        setupListObservers()
    }

    private fun checkCachedUser() {
        val userDao = RoomAiWriterDatabase.getInstance(this).userDao()
        val userList = userDao.all
        if (userList != null && userList.isNotEmpty()) {
            val user = userList[0]
        }
    }

    private fun setupPenListener() {
        // The callback receives every battery report. The dialog is only considered when
        // PenManager flags low battery, and the level is passed on for LowBatteryDialog to decide.
        PenManager.getInstance().setBatteryCallback { batteryLevel ->
            if (PenManager.getInstance().isLowBattery) {
                LowBatteryDialog.showIfLowBattery(batteryLevel, this)
            }
        }
    }

    /**
     * The pen callback and setDotCallback are set on every resume rather than once in onCreate, so
     * this screen's handlers are back in place whenever it returns to the front. Pen writing then
     * opens a new recording, also when the app is in the background; a screen in front replaces
     * the pen callback with its own.
     */
    override fun onResume() {
        super.onResume()
        PenManager.getInstance().setPenCallback(penDotListener)
        PenManager.getInstance().setDotCallback(offlineDataListener)
    }

    /**
     * On each pen dot, the app is brought forward if it is backgrounded and the dot is cached, so
     * the recording screen started next can pick it up. The boolean is handed back to PenManager.
     */
    private val penDotListener = fun (dot: DotUnit): Boolean {
        restartApp()
        PenManager.getInstance().cacheDot(dot)
        val intent = Intent(this, NewWeikeActivity::class.java)
        startActivity(intent)
        return false
    }

    private val offlineDataListener = object : DotCallback {

        override fun onDotSaved(dot: DotUnit) {
        }

        override fun onSyncProgress(percent: Int) {
        }

        // The tip bar follows the remaining offline count: for example, 3 shows it and 0 hides it.
        override fun onOfflineCount(size: Int) {
            // 剩余离线数据条数
            val offlineDataTipLayout = findViewById<LinearLayout>(R.id.offline_data_tip_layout)
            offlineDataTipLayout.visibility = if (size > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * This does nothing while the app is in the foreground. Otherwise it relaunches this screen as
     * the launcher entry. NEW_TASK is required when starting from the application context, and
     * RESET_TASK_IF_NEEDED brings the existing task forward.
     */
    private fun restartApp() {
        if (AIWriteApplication.getInstance().isInForeground) {
            return
        }
        val intent = Intent(this, NoteListActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.action = Intent.ACTION_MAIN
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        applicationContext.startActivity(intent)
    }

    /**
     * A user counts as logged in when the Room user table returns at least one row. A null or
     * empty list means not logged in.
     */
    private fun isUserLoggedIn(): Boolean {
        val userDao = RoomAiWriterDatabase.getInstance(this).userDao()
        val cachedUserList = userDao.all
        return cachedUserList != null && cachedUserList.isNotEmpty()
    }

    private fun setupClickListeners() {
        // Adds a transparent decoration that spaces list items by dp_8.
        findViewById<RecyclerView>(R.id.list_note).addItemDecoration(com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration(
                resources.getColor(android.R.color.transparent), -1,
                resources.getDimensionPixelSize(R.dimen.dp_8)
        ))

        // Pull-to-refresh only asks the model to refresh. The spinner is stopped in the pagedList
        // observer once a new list arrives.
        findViewById<SmartRefreshLayout>(R.id.ptrl_container).setOnRefreshListener {
            model.refresh()
        }

        toolbar.setNavigationOnClickListener {
            startActivity(Intent(this, MyInfoActivity::class.java))
        }

        findViewById<Button>(R.id.fab).setOnClickListener {
            startActivity(Intent(this, EditNoteActivity::class.java))
        }

        // The long press opens the pen debug screen only in debug mode. Returning true consumes
        // the press in every mode, so a long press never also triggers the click.
        findViewById<Button>(R.id.fab).setOnLongClickListener {
            if (AIWriteApplication.isDebugMode()) {
                startActivity(Intent(this, PenMainActivity::class.java))
            }
            true
        }

        // Opening the offline data screen also hides the tip. Closing the tip hides it and calls
        // PenManager.resumePen instead.
        findViewById<TextView>(R.id.offline_data_tip).setOnClickListener {
            findViewById<LinearLayout>(R.id.offline_data_tip_layout).visibility = View.GONE
            startActivity(Intent(this, OfflineDataActivity::class.java))
        }

        findViewById<ImageView>(R.id.btn_close_tip).setOnClickListener {
            findViewById<LinearLayout>(R.id.offline_data_tip_layout).visibility = View.GONE
            PenManager.getInstance().resumePen()
        }

        findViewById<LinearLayout>(R.id.search_view).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
    }

    /**
     * Scrolls to the top only when items are inserted at position 0, such as a new note placed
     * first. Pages appended further down leave the scroll position alone.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0) {
                findViewById<RecyclerView>(R.id.list_note).scrollToPosition(0)
            }
        }
    }

    private fun setupListObservers() {
        // The trailing lambda is the adapter's retry hook and calls model.retry.
        val adapter = NoteListAdapter(this@NoteListActivity, GlideHelper.with(this@NoteListActivity)) {
            model.retry()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.list_note)
        recyclerView.adapter = adapter
        adapter.registerAdapterDataObserver(adapterDataObserver)

        // For each new list, the empty view shows for null or zero items, the adapter diffs the
        // list in, pull-to-refresh is finished, and a note sync is started.
        model.pagedList.observe(this, Observer {
            findViewById<View>(R.id.empty_view).visibility = if (it == null || it.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(it)
            findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
            model.syncNotes()
        })

        // Every network state is toasted and logged. Only SUCCESS also hands the state to the
        // adapter, calls retry and redraws all rows.
        model.networkState.observe(this, Observer {
            it?.let { networkState ->
                showToast(networkState.toString())
                Logger.error(EditNoteActivity.TAG, networkState.toString())
                when (networkState.status) {
                    Status.SUCCESS -> {
                        adapter.setNetworkState(networkState)
                        model.retry()
                        adapter.notifyDataSetChanged()
                    }
                    else -> {}
                }
            }
        })

        adapter.setOnItemActionListener(object: NoteListAdapter.OnItemActionListener {
            // Each share builds a new EditNoteViewModel for the note, which replaces the previous
            // one, and clears the stroke view's pages. The observer is attached before
            // downloadMissingFiles, so status updates reach openNoteStrokes.
            override fun onShare(position: Int, note: NoteEntity) {
                editViewModel = EditNoteViewModel(note, application)
                findViewById<StrokeView>(R.id.stroke_view).removeAllPages()
                editViewModel!!.dotFileSyncing = false
                observeDownloadStatus()
                editViewModel!!.downloadMissingFiles()
            }

            // Deletion here only shows the success toast.
            override fun onDelete(position: Int) {
                ToastHelper.showMidToast(this@NoteListActivity, getString(R.string.toast_edit_note_delete_success))
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_note_list, menu)
        // The provider is put on RxBus only when the connect item exists, and onDestroy
        // unregisters it.
        menu?.findItem(R.id.menu_connect)?.let {
            connectProvider = MenuItemCompat.getActionProvider(it) as MenuConnectActionProvider
            RxBus.get().register(connectProvider)
            return super.onCreateOptionsMenu(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Builds two right-side buttons, each dp_90 wide and full height: share at index 0 and delete
     * at index 1. swipeItemClickListener tells them apart by that index.
     */
    private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, _ ->
        val width = resources.getDimensionPixelSize(R.dimen.dp_90)

        // 添加右侧的菜单。
        run {
            val shareItem = SwipeMenuItem(this@NoteListActivity)
                .setBackground(R.color.color_f8f8f8)
                .setImage(R.mipmap.ic_share)
                .setText("")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(shareItem)
        }

        run {
            val deleteItem = SwipeMenuItem(this@NoteListActivity) // 各种文字和图标属性设置。
                .setBackground(R.color.color_f8f8f8)
                .setImage(R.mipmap.ic_delete)
                .setText("")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(deleteItem)// 添加一条右侧菜单。
        }
    }

    /**
     * The menu is closed first, and only right-side buttons are handled. Button 0 opens the share
     * sheet, and any other index opens a delete confirmation whose two buttons both only dismiss
     * it.
     */
    private val swipeItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        // 先关闭菜单
        menuBridge.closeMenu()

        // 左侧还是右侧菜单：
        val direction = menuBridge.getDirection()
        // 菜单在RecyclerView的Item中的Position：
        val position = menuBridge.getAdapterPosition()
        // 菜单按钮在菜单中的Position：
        val buttonPosition = menuBridge.getPosition()

        // 右侧菜单
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            Toast.makeText(this@NoteListActivity, "list第$position; 右侧菜单第$buttonPosition", Toast.LENGTH_SHORT).show()
            if (buttonPosition == 0) {
                showShareSheet()
            } else {
                val dialogBuilder = CommDialog.Builder()
                dialogBuilder
                    .setTitle(this@NoteListActivity.getString(R.string.delete_note_dialog_title))
                    .setMessage(this@NoteListActivity.getString(R.string.delete_note_dialog_message))
                    .setLeftButton(
                        this@NoteListActivity.getString(R.string.delete_note_dialog_left_button_text),
                        DialogDismissLeftListener
                    )
                    .setRightButton(
                        this@NoteListActivity.getString(R.string.delete_note_dialog_right_button_text),
                        DialogDismissRightListener
                    )
                    .setRightBtnTextColor(ContextCompat.getColor(this@NoteListActivity, R.color.comm_dialog_btn_text_color_important))
                dialogBuilder.create()
                    .showDialog(this@NoteListActivity.supportFragmentManager)
            }
        }
    }

    private fun showShareSheet() {
        // Configures the share sheet with the app name as title, plus text, image path, link and
        // comment, with SSO disabled during authorization, and shows it over this activity.
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()

        // 标题
        oks.setTitle(getString(R.string.app_name))
        // 标题链接
        oks.setTitleUrl("http://sharesdk.cn")
        // 分享文本
        oks.setText("我是分享文本")
        oks.setImagePath("/sdcard/test.jpg");
        oks.setUrl("http://sharesdk.cn");
        //评论文本
        oks.setComment("我是测试评论文本");
        oks.show(this)
    }

    /**
     * Holds the note currently being shared and stays null until the first onShare. The `!!` reads
     * in observeDownloadStatus and openNoteStrokes depend on onShare assigning it first.
     */
    private var editViewModel: EditNoteViewModel? = null

    override fun onDestroy() {
        super.onDestroy()
        connectProvider?.let {
            RxBus.get().unregister(it)
        }
    }

    private fun showNewUserGuide() {
        // The flag is saved before the dialog appears, so the guide shows only once even if the
        // user leaves without tapping a button.
        if (AppPrefs.isNewUserGuideShown()) return
        AppPrefs.setNewUserGuideShown(true)
        val dialogView = View.inflate(this, R.layout.new_user_guide_dialog_layout, null)
        val btnGoConnect = dialogView.findViewById<TextView>(R.id.btn_go_connect)
        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setView(dialogView)
            .create()
        btnGoConnect.setOnClickListener {
            startActivity(Intent(this, ConnectPenActivity::class.java))
            dialog.dismiss()
        }
        btnClose.setOnClickListener(DialogDismissClickListener(dialog))
        dialog.show()
    }

    private fun requestPermissions() {
        // Requests storage permission at startup. Granting needs no follow-up, and a denial shows
        // a toast.
        PermissionHelper.requestStoragePermission(this,
            PermissionIgnoreListener,
            Action<List<String>> {
                // 用户拒绝了权限
                ToastHelper.showCustomToast(this@NoteListActivity, "没有权限,无法使用")
            })
    }

    /**
     * Must run after editViewModel is set. Both SUCCESS and FAILED go on to openNoteStrokes, and
     * FAILED first clears dotFileSyncing so the note is shared without waiting. Other statuses are
     * ignored.
     */
    fun observeDownloadStatus() {
        editViewModel!!.syncStatus.observe(this, Observer {
            it?.let { networkState ->
                when (networkState.status) {
                    Status.SUCCESS -> {
                        // 文件已下载完成
                        openNoteStrokes()
                    }
                    Status.FAILED -> {
                        // 下载文件失败
                        editViewModel!!.dotFileSyncing = false
                        ToastHelper.showMidToast(this, getString(R.string.toast_download_files_failed))
                        openNoteStrokes()
                    }
                    else -> {}
                }
            }
        })
    }

    private fun openNoteStrokes() {
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        // Loads the note's stroke cache by note id into the stroke view before anything is shared.
        strokeView.openCache(editViewModel!!.note.noteId)

        // 同步中时显示加载框，回调完成后再分享
        if (editViewModel!!.dotFileSyncing) {
            LoadingDialog.showLoading(this, 0, null)
            strokeView.clearWithCallback {
                strokeView.endCache()
                LoadingDialog.dismissLoading()
                shareNoteFiles(editViewModel!!.note)
            }
        } else {
            shareNoteFiles(editViewModel!!.note)
        }
    }

    private fun shareNoteFiles(note: NoteEntity) {
        // With no cached page paths for the note, the method stops after a toast. For example, an
        // empty list never reaches the share dialog.
        val paths = PenCacheManager.getInstance().listPagePaths(note.noteId)
        if (paths.size == 0) {
            ToastHelper.showCustomToast(this, "没有权限,无法分享")
            return
        }

        // The date and title are set before createShareImage, so the exported image carries this
        // note's metadata.
        shareNoteMeta(note)
        ShareExportUtil.createShareImage(this, paths)
        shareFiles(paths)
    }

    private fun shareNoteMeta(note: NoteEntity) {
        ShareExportUtil.setDateText(note.modifyTime)
        ShareExportUtil.setTitleText(note.noteName)
    }

    private fun shareFiles(paths: ArrayList<String>) {
        // The share dialog is shown from the granted action, and also directly when the helper
        // returns true. A denial shows a toast and a debug log.
        val success = PermissionHelper.requestStoragePermission(this,
            Action<List<String>> {
                ShareHelper.showShareDialog(this, paths)
            },
            Action<List<String>> {
                ToastHelper.showCustomToast(this@NoteListActivity, "没有权限,无法分享")
                Log.d(EditNoteActivity.TAG, "onAction denied");
            })

        if (success) {
            ShareHelper.showShareDialog(this, paths)
        }
    }

}

/*
 * Walks the user through connecting a pen in four screens kept in step: an introduction, a scan
 * list, a connected screen and a failed screen. showStep draws each screen on one layout by
 * toggling views, hint text and a progress bar. Picking a pen in ScanPenFragment calls
 * PenManager.connect and shows a loading dialog. The result arrives as an RxBus event on the
 * connect_state tag, which moves to step 3 or 4 and dismisses the dialog. While the activity
 * lives, firstDotHandler is registered with PenManager; onDestroy removes it and asks PenManager
 * to reconnect the last pen.
 */
package com.zenvavia.aiwriter.pen.activity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.activity.EditNoteActivity
import com.zenvavia.aiwriter.activity.MainActivity
import com.zenvavia.aiwriter.pen.scan.ScanPenFragment
import com.zenvavia.aiwriter.user.bitmap.ToastHelper
import com.zenvavia.aiwriter.widget.CommDialog
import com.zenvavia.aiwriter.widget.LoadingDialog
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.PenScanner
import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenInfo
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * Also acts as the scan fragment's selection listener and as the click listener for btn_next and
 * btn_pen_connect, so onClick dispatches on view id.
 */
class ConnectPenActivity : BaseToolbarActivity(), View.OnClickListener, ScanPenFragment.PenSelectListener {

    /**
     * Current screen, 1 to 4. onBackPressed and onCreateOptionsMenu both read it, so it is changed
     * through showStep, which also refreshes the menu. A value outside 1..4 draws nothing, and
     * back then does nothing.
     */
    private var step = 1
    /**
     * Created once with the activity and reused each time step 2 is shown. addFragment's isAdded
     * check keeps it from being added a second time.
     */
    private val scanFragment: ScanPenFragment = ScanPenFragment.newInstance()

    override fun onPenSelected(pen: PenInfo) {
        // A pen with an empty address is ignored: there is no connection attempt and no loading
        // dialog.
        if (pen.macAddress.isEmpty()) {
            return
        }
        PenManager.getInstance().connect(pen.name, pen.macAddress)
        Log.i("onClick", "clicked :" + pen.macAddress)

        // The loading dialog stays up until onConnectStateChanged receives a connect_state event,
        // which dismisses it whatever the state.
        LoadingDialog.showLoading(this, 0, null)

    }

    /**
     * Kept as a field so that the same lambda object passed to setPenCallback in onCreate can be
     * handed to removePenCallback in onDestroy. It caches the dot in PenManager before starting
     * EditNoteActivity, then finishes this screen.
     */
    private val firstDotHandler: (dot: DotUnit) -> Boolean = {
        PenManager.getInstance().cacheDot(it)
        val intent = Intent(this, EditNoteActivity::class.java)
        startActivity(intent)
        finish()
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_connect_pen)
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        val bar = supportActionBar
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false)
        }
        // Registration lets onConnectStateChanged receive events; onDestroy unregisters.
        RxBus.get().register(this)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Returns from the failed screen to the introduction. showStep ignores the isReplace flag
        // for step 1.
        findViewById<TextView>(R.id.btn_reconnect).setOnClickListener {
            showStep(1,false)
        }
        // Starts the storage permission flow, which can finish the activity if the user refuses.
        requestStoragePermission()
        // Once a pen is connected, its first dot opens a new note.
        PenManager.getInstance().setPenCallback(firstDotHandler)
        // Stops any scan still running when this screen opens.
        PenManager.getInstance().stopScan()
        enableBluetooth()
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_pen_connect).setOnClickListener(this)
    }

    // 1、申请权限
    private fun requestStoragePermission() {
        // The rationale dialog lets the user resume the request or leave. A denial either requests
        // again at once or, when the permission is always denied, offers the settings screen. That
        // screen is opened with request code 886, which onActivityResult checks.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(object : Rationale<List<String>> {
                    override fun showRationale(context: Context?, permissions: List<String>?, executor: RequestExecutor) {
                        LogUtils.error("rationale")
                        val commDialog = CommDialog.Builder()
                        commDialog.setMessage("需要存储权限才能正常使用哦~").setLeftButton("我拒绝", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                di.dismiss()
                                finish()
                            }
                        }).setRightButton("好，给你", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                di.dismiss()
                                // Resumes the paused request so the system prompt appears again.
                                executor.execute()
                            }
                        })
                        var dialog: CommDialog = commDialog.create()
                        dialog.showDialog(supportFragmentManager)
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {
                        LogUtils.error("onDenied")
                        // Only a permanent denial gets the settings dialog; any other denial
                        // starts the whole request again.
                        if (AndPermission.hasAlwaysDeniedPermission(this@ConnectPenActivity, permissions)) {
                            val commDialog = CommDialog.Builder()
                            commDialog.setMessage("没有存储权限是真的不能使用啊！去设置里允许一下吧").setLeftButton("我拒绝", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    di.dismiss()
                                    finish()
                                }
                            }).setRightButton("好吧，我给", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, which: Int) {
                                    di.dismiss()
                                    AndPermission.with(this@ConnectPenActivity)
                                            .runtime()
                                            .setting()
                                            .start(886)
                                }
                            })
                            var dialog: CommDialog = commDialog.create()
                            dialog.showDialog(supportFragmentManager)
                        } else {
                            requestStoragePermission()
                        }
                    }
                }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from settings still without storage permission closes the screen. With the
        // permission granted, the screen carries on.
        if (requestCode == 886 && !AndPermission.hasPermissions(this@ConnectPenActivity, Permission.Group.STORAGE)) {
            finish()
        }
    }

    override fun onClick(v: View?){
        when (v?.id) {
            R.id.btn_next->{
                // true adds the scan fragment directly, without first flushing pending
                // transactions.
                showStep(2, true)
            }
            R.id.btn_pen_connect -> {
                // Posts the close_pen_status tag before leaving so that subscribers can react. The
                // screen then finishes and opens MainActivity.
                RxBus.get().post("close_pen_status")
                finish()
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
    }

    /**
     * Draws the given step by setting visibility, hint text, colours and progress on views looked
     * up on each call. Progress is 33, 66, 100 and 100 for steps 1 to 4. isReplace matters only
     * for step 2: true adds the scan fragment at once, false first flushes pending fragment
     * transactions. invalidateOptionsMenu makes onCreateOptionsMenu run again.
     */
    private fun showStep(newStep: Int ,isReplace:Boolean) {
        step = newStep
        invalidateOptionsMenu()
        when (step) {
            1 -> {
                findViewById<RelativeLayout>(R.id.ll_connect).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_connect).visibility = View.GONE


                findViewById<LinearLayout>(R.id.ll_connect_status).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.connect_pen_introduce_layout).visibility = View.VISIBLE
                findViewById<View>(R.id.connect_failed_layout).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.ll_pen_connect).visibility = View.GONE

                findViewById<TextView>(R.id.tv_hint).text = getText(R.string.label_connect_pen_hint_1)
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(this, R.color.connect_pen_hint))
                findViewById<TextView>(R.id.tv_sub_hint).text = getText(R.string.label_connect_pen_sub_hint_1)

                findViewById<RelativeLayout>(R.id.ll_blue).visibility = View.GONE

                findViewById<ProgressBar>(R.id.progress_bar).progress = 33

                // Applies queued fragment transactions before the introduction screen is shown.
                supportFragmentManager.executePendingTransactions()
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.ll_connect).visibility = View.GONE

                findViewById<ImageView>(R.id.iv_connect).visibility = View.GONE

                findViewById<LinearLayout>(R.id.ll_connect_status).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.connect_pen_introduce_layout).visibility = View.GONE
                findViewById<View>(R.id.connect_failed_layout).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.ll_pen_connect).visibility = View.GONE
                if (isReplace){
                    addFragment(R.id.fragment_container,scanFragment,"scan")
                }else{
                    showFragment(R.id.fragment_container,scanFragment,"scan")
                }

                findViewById<TextView>(R.id.tv_hint).text = getText(R.string.label_connect_pen_hint_2)
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(this, R.color.connect_pen_hint))
                findViewById<TextView>(R.id.tv_sub_hint).text = getText(R.string.label_connect_pen_sub_hint_2)

                findViewById<RelativeLayout>(R.id.ll_blue).visibility = View.GONE

                findViewById<ProgressBar>(R.id.progress_bar).progress = 66
            }
            3 -> {
                findViewById<View>(R.id.connect_failed_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_pen_connect).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ll_connect).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_connect).visibility = View.VISIBLE


                findViewById<LinearLayout>(R.id.ll_connect_status).visibility = View.GONE

                // The display name is a fixed prefix plus the last five characters of the
                // connected pen's address; a 17-character address gives substring(12). penInfo
                // must already be set when CONNECTED arrives, because !! throws otherwise. An
                // address shorter than five characters makes substring throw.
                findViewById<TextView>(R.id.tv_pen_name).text = "示例笔-" + PenManager.getInstance().penInfo!!.macAddress.substring(PenManager.getInstance().penInfo!!.macAddress.length - 5)
                findViewById<TextView>(R.id.tv_mac_address).text = PenManager.getInstance().penInfo!!.macAddress
                findViewById<TextView>(R.id.tv_hint).text = getText(R.string.label_connect_pen_hint_3)
                findViewById<TextView>(R.id.tv_connect).text = getText(R.string.label_connect_pen_hint_3_icon)
                findViewById<ImageView>(R.id.iv_connect).setBackgroundResource(R.drawable.weike_load_success)
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(this, R.color.connect_pen_success_hint))
                findViewById<TextView>(R.id.tv_sub_hint).text = getText(R.string.label_connect_pen_sub_hint_3)
                findViewById<TextView>(R.id.tv_connect_hint).text = getText(R.string.label_connect_pen_sub_hint_3)
                findViewById<RelativeLayout>(R.id.ll_blue).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar).progress = 100
            }
            4 -> {
                // Applies any pending fragment commit before the failure layout is shown.
                supportFragmentManager.executePendingTransactions()

                findViewById<ImageView>(R.id.iv_connect).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.ll_connect_status).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_connect).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_hint).text = getText(R.string.label_connect_pen_hint_4)
                findViewById<TextView>(R.id.tv_connect).text = getText(R.string.label_connect_pen_hint_4_icon)

                findViewById<ImageView>(R.id.iv_connect).setBackgroundResource(R.drawable.weike_load_fail)
                findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(this, R.color.connect_pen_failed_hint))
                findViewById<TextView>(R.id.tv_sub_hint).text = getText(R.string.label_connect_pen_sub_hint_4)
                findViewById<TextView>(R.id.tv_connect_hint).text = getText(R.string.label_connect_pen_sub_hint_4)
                findViewById<RelativeLayout>(R.id.ll_blue).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar).progress = 100
                findViewById<View>(R.id.connect_failed_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.connect_pen_introduce_layout).visibility = View.GONE
            }
        }
    }

    @Subscribe(
            tags = [Tag("connect_state")],
            thread = EventThread.MAIN_THREAD
    )
    /**
     * Runs on the main thread, as the annotation asks, so views can be changed here. CONNECTED
     * also stops PenScanner's scan before showing step 3. CONNECT_FAILED shows step 4, and other
     * states leave the screen as it is.
     */
    fun onConnectStateChanged(connectState: PenConnectState) {
        LogUtils.debug("connectState=$connectState")
        when (connectState) {
            PenConnectState.CONNECTED -> {
                PenScanner.getInstance().stopScan()
                showStep(3, true)
            }
            PenConnectState.CONNECT_FAILED -> {
                showStep(4,true)
            }
            else ->{
            }
        }
        // Dismissed for every state, including states that change nothing.
        LoadingDialog.dismissLoading()
    }

    /**
     * Adds the fragment to the container rather than replacing it, and records the change on the
     * back stack under the tag. A fragment already added stays as it is.
     */
    private fun addFragment(id: Int, fragment: Fragment, tag: String) {
        if (fragment.isAdded) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(id, fragment, tag) //在容器中显示fragment
        transaction.addToBackStack(tag) //将此一系列改变添加到回退栈中
        transaction.commit()
    }


    /**
     * Flushing first lets addFragment's isAdded check see a scan fragment whose add was committed
     * but not yet executed. Without this, returning to step 2 could add the fragment twice.
     */
    fun showFragment(id: Int, fragment: Fragment, tag: String) {
        supportFragmentManager.executePendingTransactions()
        addFragment(id, fragment, tag)
    }

    /**
     * Back walks down the steps rather than leaving. Step 2 goes to 1, step 3 disconnects the pen
     * and goes to 2, and step 4 skips the connected screen and goes to 2 (4 - 2). Only step 1
     * finishes. super.onBackPressed is never called, so this handler does not pop the back stack
     * entry that addFragment records.
     */
    override fun onBackPressed() {

        when (step) {
            1 -> {
               finish()
            }

            2 -> {
                step -= 1
                showStep(step,false)
            }

            3 -> {
                // Disconnects before the scan list shows again, so the user can pick a pen anew.
                PenManager.getInstance().disconnect()
                step -= 1
                showStep(step,false)
            }

            4 -> {
                step -= 2
                showStep(step,false)
            }
        }

    }

    /**
     * Shows a toast when the device has no Bluetooth adapter; otherwise it turns Bluetooth on only
     * if it is off. enable() returns before the adapter has actually switched on.
     */
    fun enableBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastHelper.showMidToast(application, "该设备不支持蓝牙")
        } else {
            if (!adapter.isEnabled) {
                adapter.enable()
            }
        }
    }


    /**
     * Unregistering and removing firstDotHandler stop later events and dots from reaching this
     * destroyed activity. PenManager is then asked to reconnect the last pen, however this screen
     * ended.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        PenManager.getInstance().removePenCallback(firstDotHandler)
        PenManager.getInstance().reconnectLastPen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_connect_next, menu)
        // The first item of menu_connect_next is visible only on step 1, because showStep re-runs
        // this method on every step change.
        if (step == 1) {
            menu.getItem(0).isVisible = true
        } else {
            menu.getItem(0).isVisible = false
        }
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The next item does the same as btn_next, and the call still falls through to the base
        // handler.
        if (id == R.id.next) {
            showStep(2, true)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

    }

}

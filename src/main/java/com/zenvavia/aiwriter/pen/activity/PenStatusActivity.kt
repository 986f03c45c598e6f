/*
 * Shows details of the connected pen, or a prompt to connect when PenManager has no penInfo. The
 * view is rebuilt from PenManager on each resume. Battery updates arrive over RxBus on the
 * "battery_achieved" tag, and a "close_pen_status" string event finishes the screen. Registration
 * in onCreate is paired with unregistering in onDestroy, so events still reach the screen while it
 * is paused. Both connect paths open ConnectPenActivity and finish this screen.
 */
package com.zenvavia.aiwriter.pen.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenvavia.aiwriter.BaseToolbarActivity
import com.zenvavia.aiwriter.R
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.model.BatteryLevelWrapper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import kotlinx.android.synthetic.main.activity_pen_status.*

/**
 * 展示蓝牙笔设备已经连接的ui
 */
class PenStatusActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pen_status)
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        //注册事件
        RxBus.get().register(this)

        toolbar.setNavigationOnClickListener {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshStatus() {
        val penInfo = PenManager.instance.penInfo
        if (penInfo == null) {
            ll_pen_notconnect.visibility = View.VISIBLE
            ll_pen_isconnect.visibility = View.GONE

            // The click listener is set again on every refresh and replaces the previous one.
            rl_connect_pen.setOnClickListener {
                startActivity(Intent(this, ConnectPenActivity::class.java))
                finish()
            }
            return
        }

        ll_pen_notconnect.visibility = View.GONE
        ll_pen_isconnect.visibility = View.VISIBLE

        //状态(已连接)
        tv_pen_status.text = getString(R.string.label_pen_status_connected)
        //蓝牙笔ui图片
        pen_status_layout.visibility = View.VISIBLE
        //蓝牙笔连接图标,点击可重连
        btn_change_pen.visibility = View.VISIBLE

        //蓝牙笔名称 xxxxx
        tv_name.text = "演示设备-" + penInfo.macAddress.substring(penInfo.macAddress.length - 5)

        //蓝牙笔地址
        tv_mac_address.text = penInfo.macAddress

        // Shows the level cached in penInfo; later changes come from onBatteryAchieved.
        updateBatteryLevel(penInfo.batteryLevel)

        btn_change_pen.setOnClickListener {
            // The current pen is disconnected before the picker opens, so the user starts from no
            // connection.
            PenManager.instance.disconnect()
            startActivity(Intent(this, ConnectPenActivity::class.java))
            finish()
        }
    }

    // Delivered on the main thread, so the battery views can be updated directly.
    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(batteryLevelWrapper: BatteryLevelWrapper) {
        updateBatteryLevel(batteryLevelWrapper.batteryLevel)
    }

    // Any String posted to this subscriber is checked, and only "close_pen_status" finishes the
    // screen.
    @Subscribe
    fun closePage(event: String) {
        if (event == "close_pen_status") {
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateBatteryLevel(batteryLevel: Int) {
        // A level of 0 shows the spinner and hides the text, which keeps its space because it is
        // INVISIBLE. A level of 57 hides the spinner and shows "57%".
        if (batteryLevel == 0) {
            progress_bar.visibility = View.VISIBLE
            tv_battery_level.visibility = View.INVISIBLE
        } else {
            progress_bar.visibility = View.GONE
            tv_battery_level.visibility = View.VISIBLE

            tv_battery_level.text = "$batteryLevel%"
        }
    }

    override fun onDestroy() {
        //反注册事件
        RxBus.get().unregister(this)

        // RxBus is unregistered before super.onDestroy, so no event arrives during teardown.
        super.onDestroy()
    }
}

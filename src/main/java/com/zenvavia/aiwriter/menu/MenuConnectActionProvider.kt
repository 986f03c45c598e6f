/*
 * Shows the pen's connection state as a toolbar icon and opens the pen status screen when it is
 * tapped. onCreateActionView builds the icon and sets its first image from PenManager's current
 * state. After that, the two subscriber methods redraw the icon when events tagged connect_state
 * and battery_achieved are delivered on the main thread. setConnectState picks the image: an
 * animation while connecting, a pen image that depends on the battery once connected, and the
 * failure image otherwise.
 */
package com.zenvavia.aiwriter.menu

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.support.v4.view.ActionProvider
import android.view.View
import android.widget.ImageView

import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.pen.activity.PenStatusActivity
import com.zenvavia.aiwriter.util.DpConverter
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.model.BatteryLevelWrapper
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * 自定义ActionView 显示连接笔的状态信息
 */

class MenuConnectActionProvider(context: Context) : ActionProvider(context) {
    /**
     * Created in onCreateActionView. The subscribers and helpers all touch it, so that method must
     * run before them, or the lateinit access throws.
     */
    private lateinit var iconView: ImageView

    override fun onCreateActionView(): View {
        iconView = ImageView(context)
        iconView.setImageResource(R.drawable.penblack_fail)
        val padding = DpConverter.dpToPx(16f).toInt()
        iconView.setPadding(padding, padding, padding, padding)
        iconView.setOnClickListener {
            // 如果没有正在连接设备的时候，就跳转到笔状态页面
            if (PenConnectState.CONNECTING != PenManager.instance.connectState) {
                context.startActivity(Intent(context, PenStatusActivity::class.java))
            }
        }
        setConnectState(PenManager.instance.connectState)
        return iconView
    }
    
    private fun startConnectingAnimation() {
        iconView.setImageResource(R.drawable.connecting_pen_animation)
        val drawable = iconView.drawable
        (drawable as Animatable).start()
    }

    private fun setConnectState(connectState: PenConnectState) {
        when (connectState) {
            PenConnectState.CONNECTING -> startConnectingAnimation()
        
            PenConnectState.CONNECTED -> setPenStateIfLowBattery()
            else -> {
                iconView.setImageResource(R.drawable.penblack_fail)
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("connect_state")])
    fun onConnectStateChanged(connectState: PenConnectState) {
        setConnectState(connectState)
    }

    /**
     * 监听笔电量
     *
     * @param batteryLevelWrapper
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("battery_achieved")])
    fun onBatteryAchieved(batteryLevelWrapper: BatteryLevelWrapper) {
        // Ignores the wrapper's contents and reads the low-battery flag from PenManager again.
        setPenStateIfLowBattery()
    }
    
    /**
     * 设置是否电量不足图标
     */
    private fun setPenStateIfLowBattery() {
        if (PenManager.instance.isLowBattery) {
            iconView.setImageResource(R.mipmap.ic_pen_connected_low_battery)
        } else {
            iconView.setImageResource(R.drawable.weike_bluetooth_pen)
        }
    }
}

/*
 * Connects a pen communication agent to the app: it turns connection changes into PenConnectState
 * updates, forwards battery and offline-transfer figures to the callback inherited from
 * PenBaseController, and converts each Dot into a DotUnit. Live dots from a(dot) and offline dots
 * from b(dot) both go through handleDot. handleDot drops negative pressure, posts PenEvent codes
 * for pen-down taps in a strip near the top, scales coordinates to A5 size and splits strokes when
 * the page changes. Across calls it keeps currentPageId, lastX and lastY. initialize must run on
 * the shared instance before any other method, because penCommAgent is lateinit.
 */
package com.zenvavia.lib.pen.agent

import android.app.Application
import android.util.Log

import com.zenvavia.lib.pen.PenEvent
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.constants.PaperSize
import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.model.DotUnit
import com.tqltech.tqlpencomm.Dot
import com.tqltech.tqlpencomm.PenCommAgent
import com.tqltech.tqlpencomm.a.e
import com.tqltech.tqlpencomm.j

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PenController : PenBaseController(), e {

    /**
     * Page of the latest pen-down outside the top strip, or the page switched to by the
     * page-change branch; starts at 0.
     */
    private var currentPageId: Int = 0
    /**
     * lastX and lastY are the scaled coordinates of the last emitted dot, kept as floats. The
     * synthetic PEN_UP on a page change uses them; before any dot they are 0, 0.
     */
    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()
    private lateinit var penCommAgent: PenCommAgent

    /**
     * Reading penCommAgent before this runs throws UninitializedPropertyAccessException. The agent
     * receives this controller and then the value 1.
     */
    fun initialize(application: Application) {
        this.penCommAgent = PenCommAgent.GetInstance(application)
        this.penCommAgent.a(this)
        this.penCommAgent.a(1)
    }

    override fun readState(): PenConnectState {
        return this.connectState
    }

    /**
     * When the agent's a(mac) returns true, the method returns false without touching
     * connectState. Otherwise b(mac) decides between CONNECTING and CONNECT_FAILED, and the
     * callback hears the new state.
     */
    override fun connect(): Boolean {
        if (this.penCommAgent.a(this.penInfo?.macAddress)) {
            return false
        }
        val connecting = this.penCommAgent.b(this.penInfo?.macAddress)
        this.connectState = if (connecting) PenConnectState.CONNECTING else PenConnectState.CONNECT_FAILED
        this.notifyConnectState()
        return connecting
    }

    override fun disconnect() {
        this.penCommAgent.c(this.penInfo?.macAddress)
    }

    /**
     * Marks the pen disconnected. Only a previously CONNECTED state becomes DISCONNECTED; from
     * CONNECTING or any other state the result is CONNECT_FAILED.
     */
    override fun j() {
        this.penInfo?.isConnected = false
        this.connectState = if (this.connectState == PenConnectState.CONNECTED) PenConnectState.DISCONNECTED else PenConnectState.CONNECT_FAILED
        this.notifyConnectState()
    }

    override fun a(dot: Dot?) {
        if (dot != null) {
            handleDot(dot, false)
        }
    }

    /**
     * Requires penInfo to be set; otherwise the !! throws after the null-safe assignment is
     * skipped.
     */
    override fun a(status: j?) {
        LogUtils.info("onReceivePenAllStatus : $status-> $status")
        if (status != null) {
            this.penInfo?.batteryLevel = status.e
            this.callback?.onBatteryLevel(this.penInfo?.batteryLevel!!)
        }
    }

    /**
     * Byte.toInt sign-extends, so a raw byte above 127 becomes negative, for example 0xC8 gives
     * -56.
     */
    override fun a(battery: Byte, b: Boolean?) {
        LogUtils.info("onReceivePenBattery : $battery-> $battery")
        this.penInfo?.batteryLevel = battery.toInt()
        this.callback?.onBatteryLevel(this.penInfo?.batteryLevel!!)
    }

    /**
     * After reporting CONNECTED, the agent's g() is called from a coroutine 2 seconds later.
     * requestOfflineCount uses the same g() call.
     */
    override fun k() {
        this.penInfo?.isConnected = true
        this.connectState = PenConnectState.CONNECTED
        this.notifyConnectState()
        this.penCommAgent.a(false as Boolean?)
        penCommAgent.h()
        GlobalScope.launch {
            delay(2000) // 暂停协程 2 秒
            penCommAgent.g()
        }
    }

    override fun requestOfflineCount() {
        this.penCommAgent.g()
    }

    private fun notifyConnectState() {
        this.callback?.onConnectStateChanged(this.connectState)
    }

    // 处理点信号
    @Synchronized
    private fun handleDot(dot: Dot?, offline: Boolean) {
        if (dot != null) {
            LogUtils.info("onReceiveDot offline : $offline-> $dot")
            // 过滤异常压力
            val force = dot.force
            if (force < 0 && force != 0) {
                Log.d("PenT111", "Pressure=$force  Cut!!!!!")
                return
            }
            // This runs after the pressure filter, so a dot without a type still continues as
            // PEN_MOVE with force -1, and that -1 reaches the DotUnit.
            if (dot.type == null) {
                Log.e("PenT111", "dot.type is null -> $dot")
                dot.type = Dot.DotType.PEN_MOVE
                dot.force = -1
            }
            Log.i("PenT111", dot.toString())

            // Only the integer part is used for the strip tests. The fractional fx and fy are
            // ignored there.
            val testx = dot.x.toLong()
            val testy = dot.y.toLong()
            Log.d("PenT111", "@@@---------------------------------------" + "x=" + testx + "y=" + testy)

            // 发送事件
            if (dot.type === Dot.DotType.PEN_DOWN) {
                // Bounds are exclusive on Longs: this box is x 15..19, y 5..9. For example, a
                // pen-down at x=16, y=7 posts 520001.
                if (testx < 20 && testx > 14 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520001)
                    EventBus.getDefault().post(ce);
                }
                if (testx < 31 && testx > 25 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520002)
                    EventBus.getDefault().post(ce);
                }
                if (testx < 42 && testx > 36 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520003)
                    EventBus.getDefault().post(ce);
                }
                if (testx < 76 && testx > 69 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520004)
                    EventBus.getDefault().post(ce);
                }
                if (testx < 87 && testx > 81 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520005)
                    EventBus.getDefault().post(ce);
                }
                if (testx < 98 && testx > 92 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520006)
                    EventBus.getDefault().post(ce);
                }
                // 520007 and 520008 carry the page from the previous pen-down, because
                // currentPageId is updated only further down, after the strip return.
                if (testx < 143 && testx > 137 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520007)
                    ce.data = currentPageId
                    EventBus.getDefault().post(ce);
                }
                if (testx < 154 && testx > 148 && testy > 4 && testy < 10) {
                    val ce = PenEvent(520008)
                    ce.data = currentPageId
                    EventBus.getDefault().post(ce);
                }
                // Compared before currentPageId is updated, so a pen-down on a different page
                // posts 520009 even inside the strip.
                if(currentPageId!=dot.PageID){
                    val ce = PenEvent(520009)
                    EventBus.getDefault().post(ce)
                }
            }
            // Any dot of any type with y 5..9 stops here. It emits no DotUnit, does not update
            // currentPageId, and does not move lastX or lastY.
            if (testy > 4 && testy < 10) {
                return
            }

            // 整数坐标加上小数部分
            val fx = dot.x + dot.fx / 100f
            val fy = dot.y + dot.fy / 100f
            // 减去偏移后按比例换算到图像坐标
            val x = (fx - 2.0f) * PaperSize.A5.width / 164.04199f * 1f
            val y = (fy - 16.4f) * PaperSize.A5.height / 98.42519f * 1f

            Log.d("PenT111", "ImageView width A5_X_OFFSET:2.0height:A5_Y_OFFSET 16.4")
            Log.d("PenT111", "!!!---------------------------------------" + "x=" + x + "y=" + y)
            // 按下的时候记录页码
            if (dot.type === Dot.DotType.PEN_DOWN) {
                currentPageId = dot.PageID
            }
            // 页码变更
            if (currentPageId != dot.PageID) {
                // 向老页面发送抬笔点
                emitDotUnit(dot.timelong, currentPageId, lastX.toInt(), lastY.toInt(), dot.force, Dot.DotType.PEN_UP, offline)
                // 向新页面发送落笔点
                val pageId = dot.PageID
                emitDotUnit(dot.timelong, pageId, x.toInt(), y.toInt(), dot.force, Dot.DotType.PEN_DOWN, offline)
                currentPageId = pageId
            }
            // 普通点
            emitDotUnit(dot.timelong, this.currentPageId, x.toInt(), y.toInt(), dot.force, dot.type, offline)
            lastX = x
            lastY = y
        }
    }

    // 发送DotUnit
    private fun emitDotUnit(timestamp: Long, pageId: Int, x: Int, y: Int,
                            force: Int, type: Dot.DotType, offline: Boolean) {
        println("onReceiveDot-----------------------------")
        val dotUnit = DotUnit()
        dotUnit.timestamp = timestamp
        dotUnit.pageId = pageId
        dotUnit.x = x
        dotUnit.y = y
        // Force stays as the raw integer value, for example -1 becomes -1.0.
        dotUnit.force = force.toFloat()
        dotUnit.type = type
        // Dots from b(dot) arrive with offline=true and go to onOfflineDot instead of
        // onDotReceived.
        if (offline) {
            callback?.onOfflineDot(dotUnit)
        } else {
            callback?.onDotReceived(dotUnit)
        }
    }

    override fun startOfflineTransfer() {
        this.penCommAgent.a(true)
    }

    override fun pauseOfflineTransfer() {
        this.penCommAgent.i()
    }

    /**
     * Only true reports progress, and only as 100. False is logged and nothing else happens.
     */
    override fun a(finished: Boolean) {
        LogUtils.error("onFinishedOfflineDownload -> $finished")
        if (finished) {
            this.callback?.onOfflineProgress(100)
        }
    }

    override fun a(count: Int) {
        LogUtils.error("onOfflineDataList -> $count")
        this.callback?.onOfflineCount(count)
    }

    /**
     * A null dot is passed through. handleDot then does nothing.
     */
    override fun b(dot: Dot?) {
        handleDot(dot, true)
    }

    override fun b(percent: Int) {
        LogUtils.error("onReceiveOfflineProgress -> $percent")
        this.callback?.onOfflineProgress(percent)
    }

    /**
     * Only logged; the callback receives nothing when the download starts.
     */
    override fun b(start: Boolean) {
        LogUtils.error("onStartOfflineDownload -> $start")
    }

    companion object {

        /**
         * Created once and eagerly. Every caller shares the same page and coordinate state.
         */
        val instance: PenController = PenController()
    }

    /**
     * The overrides from here to the end have empty bodies, so these calls from the agent have no
     * effect in this controller.
     */
    override fun a(b: Byte) {
    }

    override fun a(l: Long) {
    }

    override fun a(b: Boolean?) {
    }

    override fun a(s: String) {
    }

    override fun b(v: Byte) {
    }

    override fun b(l: Long) {
    }

    override fun b(b: Boolean?) {
    }

    override fun b(s: String) {
    }

    override fun c(v: Byte) {
    }

    override fun c(i: Int) {
    }

    override fun c(b: Boolean?) {
    }

    override fun c(s: String) {
    }

    override fun c(b: Boolean) {
    }

    override fun d(v: Byte) {
    }

    override fun d(s: String) {
    }

    override fun d(b: Boolean) {
    }

    override fun e(v: Byte) {
    }

    override fun e(s: String) {
    }

    override fun e(b: Boolean) {
    }

    override fun f(v: Byte) {
    }

    override fun f(b: Boolean) {
    }

    override fun g(v: Byte) {
    }

    override fun g(b: Boolean) {
    }

    override fun h(v: Byte) {
    }

    override fun h(b: Boolean) {
    }

    override fun i(b: Boolean) {
    }

    override fun j(b: Boolean) {
    }

    override fun k(b: Boolean) {
    }

    override fun l(b: Boolean) {
    }

    override fun m(b: Boolean) {
    }

    override fun n(b: Boolean) {
    }

    override fun o(b: Boolean) {
    }

    override fun p(b: Boolean) {
    }

    override fun q(b: Boolean) {
    }
}

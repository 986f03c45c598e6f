/*
 * Manages one connected smart pen for the app and fans out its events to listeners, RxBus and a
 * local dot cache. After init, connect attaches a PenEventHandler to the pen controller, which
 * then drives the rest. CONNECTED saves the pen's address and starts a periodic offline-count
 * request. DISCONNECTED clears the pen and scans for the last saved address to reconnect. Live and
 * offline dots, battery and sync progress are passed on to callbacks on the main thread.
 */
package com.zenvavia.lib.pen

import android.app.Application
import com.zenvavia.lib.pen.agent.PenBaseController
import com.zenvavia.lib.pen.agent.PenController
import com.zenvavia.lib.pen.cache.PenDotCacheHelper
import com.zenvavia.lib.pen.cache.SharedPrefsHelper
import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.constants.PenType
import com.zenvavia.lib.pen.listener.DotCallback
import com.zenvavia.lib.pen.listener.PenCallback
import com.zenvavia.lib.pen.model.BatteryLevelWrapper
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenInfo
import com.hwangjr.rxbus.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class PenManager {
    companion object {
        val TAG = PenManager::class.java.simpleName
        @JvmField
        val instance = PenManager()
        @JvmStatic
        fun getInstance() = instance
    }

    private lateinit var application: WeakReference<Application>

    /**
     * Receives offline dots, offline counts and sync progress, each posted on the main thread.
     */
    var offlineDataListener: DotCallback? = null
    private var batteryCallback: ((Int) -> Unit)? = null

    fun setBatteryCallback(callback: ((Int) -> Unit)?) {
        batteryCallback = callback
    }

    fun setDotCallback(listener: DotCallback?) {
        offlineDataListener = listener
    }

    /**
     * Must run before any pen event arrives, since onDotReceived reads the lateinit application.
     * The isRegistered check keeps a second init from registering with EventBus twice.
     */
    fun init(application: Application) {
        this.application = WeakReference(application)
        PenController.instance.initialize(application)
        SharedPrefsHelper.init(application)
        PenScanner.getInstance().init(application)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * An incoming call (MyPhoneStateListener) pauses the pen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPenEvent(event: PenEvent) {
        // Events with any other code are ignored.
        if (event.code == 520200) pausePen()
    }

    /**
     * The queue is unbounded, so dots pile up until drainCachedDots takes them.
     */
    fun cacheDot(dot: DotUnit) {
        dotQueue.offer(dot)
    }

    private var pen: PenBaseController? = null
    /**
     * The type is fixed, so every connect goes through PenController.instance, and the stored pen
     * is replaced before connecting.
     */
    fun connect(name: String?, mac: String): Boolean {
        val type = PenType.TQL_T111
        val penInfo = PenInfo(name, mac, type)
        when (type) {
            PenType.TQL_T111 -> {
                pen = PenController.instance
                if (pen == null) {
                    return false
                }
                // connect returns whatever the pen's connect reports right after the info and listener
                // are attached.
                return pen!!.run {
                    this.penInfo = penInfo
                    this.callback = penListener
                    connect()
                }
            }
        }
        return false
    }

    val penInfo: PenInfo?
        get() {
        return pen?.penInfo
    }

    /**
     * No pen, no pen info, or a pen that already reports DISCONNECTED all read as DISCONNECTED;
     * only otherwise is the pen's readState asked.
     */
    val connectState: PenConnectState
        get() {
        if (pen == null || pen?.penInfo == null || pen?.connectState == PenConnectState.DISCONNECTED)
            return PenConnectState.DISCONNECTED
        return pen!!.readState()
    }

    // pen.disconnect() sends the SDK's disconnect command. The pen is let go at once, so connectState
    // reads DISCONNECTED, and the disconnect reported later finds no pen and is not looked for.
    fun disconnect() {
        pen?.disconnect()
        pen = null
    }

    /**
     * Gets each valid live dot; returning true tells the manager to also cache that dot.
     */
    private var penCallback: ((DotUnit) -> Boolean)? = null

    fun setPenCallback(penCallback: ((DotUnit) -> Boolean)) {
        this.penCallback = penCallback
    }

    /**
     * Clears the callback only when the same callback is passed back, so removing a stale listener
     * leaves a newer one in place.
     */
    fun removePenCallback(penCallback: ((DotUnit) -> Boolean)) {
        if (this.penCallback == penCallback) {
            this.penCallback = null
        }
    }

    private var heartbeatFuture: ScheduledFuture<*>? = null

    // First heartbeat after 10 s, then every `period` ms
    private fun startHeartbeat(period: Long) {
        // With the 5 s delay applied after CONNECTED, the first request goes out about 15 s after
        // connecting, then every 60 s.
        heartbeatFuture = scheduler.scheduleAtFixedRate({ sendHeartbeat() }, 10_000, period, TimeUnit.MILLISECONDS)
    }

    private fun stopHeartbeat(){
        heartbeatFuture?.cancel(true)
    }

    /**
     * Scans only when the pen is neither connected nor connecting and an address was saved.
     * Connecting itself happens in scanListener when that pen is seen.
     */
    fun reconnectLastPen(){
        if(connectState!=PenConnectState.CONNECTED&&connectState!=PenConnectState.CONNECTING){
            if(!lastConnectedAddress.isNullOrEmpty()){
                PenScanner.getInstance().startScan(scanListener)
            }
        }
    }

    fun stopScan(){
        PenScanner.getInstance().stopScan()
    }
    private val scanListener = object : PenScanner.ScanCallback {
        override fun onScanTimeout() {}

        override fun onPenFound(pen: PenInfo) {
            // Other pens found by the scan are ignored.
            if (pen.macAddress == lastConnectedAddress) {
                PenManager.instance.connect(pen.name, pen.macAddress)
            }
        }
    }

    /**
     * Asks the pen for its offline dot count; the answer arrives through onOfflineCount.
     */
    private fun sendHeartbeat() {
        pen?.requestOfflineCount()
    }

    private val scheduler = Executors.newScheduledThreadPool(2)
    private val penListener = PenEventHandler()

    private val dotQueue = LinkedBlockingQueue<DotUnit>()

    fun saveLastConnectedAddress(address: String) {
        SharedPrefsHelper.setString("key_last_connected_pen_address", address)
    }

    /**
     * isNullOrEmpty in reconnectLastPen covers both an unset key and a stored empty value.
     */
    val lastConnectedAddress: String?
        get() {
        return SharedPrefsHelper.getStringOrEmpty("key_last_connected_pen_address")
    }

    /**
     * poll never blocks, so the loop ends as soon as the queue is empty. Dots added while it runs
     * are delivered in the same pass.
     */
    fun drainCachedDots(cachedDotCallback: ((DotUnit) -> Unit)) {
        while (true) {
            val dot = dotQueue.poll() ?: break
            cachedDotCallback.invoke(dot)
        }
    }

    val isLowBattery: Boolean
        get() {
        // Level 0, which is also the value used when there is no pen info, counts as unknown and
        // never as low. For example, 20 reads as low and 21 does not.
        val batteryLevel = penInfo?.batteryLevel ?: 0
        return batteryLevel != 0
                && batteryLevel <= 20
    }

    fun pausePen() {
        pen?.pauseOfflineTransfer()
    }

    fun resumePen() {
        pen?.startOfflineTransfer()
    }

    inner class PenEventHandler : PenCallback {
        override fun onConnectStateChanged(state: PenConnectState) {
            LogUtils.error(state.toString())
            RxBus.get().post("connect_state", state)
            // The address is read before any branch clears the pen, so the DISCONNECTED branch can
            // still log it and decide whether to reconnect.
            val address = pen?.penInfo?.macAddress
            when (state) {
                PenConnectState.CONNECTED -> {
                    // A CONNECTED report with no address only goes to RxBus. Nothing is saved and
                    // no heartbeat starts.
                    address?.let {
                        stopScan()
                        saveLastConnectedAddress(address)
                        GlobalScope.launch {
                            delay(5000)
                            startHeartbeat(60_000)
                        }
                    }
                }
                PenConnectState.DISCONNECTED -> {
                    // Clear the pen before reconnectLastPen so getConnectState reports
                    // DISCONNECTED and the scan for the last pen can start. Only a pen that
                    // dropped out (one still held, so its address is known) is looked for.
                    pen=null
                    LogUtils.error("$address disconnected.")
                    stopHeartbeat()
                    if (address != null) reconnectLastPen()
                }
                PenConnectState.CONNECTING -> {
                    LogUtils.error("connecting to $address")
                }
                // A failed connect drops the pen without starting a scan.
                PenConnectState.CONNECT_FAILED -> {
                    pen = null
                    LogUtils.error("connect failed.")
                }
            }
        }

        override fun onBatteryLevel(batteryLevel: Int) {
            LogUtils.error(TAG, "batteryLevel -> $batteryLevel")
            RxBus.get().post("battery_achieved", BatteryLevelWrapper(batteryLevel))
            // Listeners are called on the main thread, while the RxBus post happens on whatever
            // thread the pen reports from.
            GlobalScope.launch(Dispatchers.Main) {
                batteryCallback?.invoke(batteryLevel)
            }
        }

        override fun onDotReceived(dot: DotUnit) {
            // A negative force marks an invalid dot
            if (dot.force < 0) {
                GlobalScope.launch(Dispatchers.Main) {
                    application.get()?.let { app ->
                        app.showToast(
                            "type is null"
                        )
                    }
                }
                return
            }
            // With no penCallback set, the invoke result is null, not true, so the dot is dropped
            // and not cached.
            GlobalScope.launch(Dispatchers.Main) {
                if (penCallback?.invoke(dot) == true) {
                    PenDotCacheHelper.handleDot(dot)
                }
            }
        }

        override fun onOfflineDot(dot: DotUnit) {
            // Offline dots go to the cache on the reporting thread at once, with no filter; only
            // the listener call waits for the main thread.
            PenDotCacheHelper.handleDot(dot)
            LogUtils.info(TAG, "onOfflineDataReceive -> $dot")
            GlobalScope.launch(Dispatchers.Main) {
                offlineDataListener?.onDotSaved(dot)
            }
        }

        override fun onOfflineCount(count: Int) {
            LogUtils.info(TAG, "onOfflineDataCount -> $count")
            GlobalScope.launch(Dispatchers.Main) {
                offlineDataListener?.onOfflineCount(count)
            }
        }

        override fun onOfflineProgress(percent: Int) {
            LogUtils.info(TAG, "onOfflineDataReceiveProgress -> $percent")
            GlobalScope.launch(Dispatchers.Main) {
                offlineDataListener?.onSyncProgress(percent)
            }
        }

    }
}

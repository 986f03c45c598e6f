/*
 * Application class that initialises the app's libraries when the process starts, tracks whether
 * any activity is visible, and reacts to pen connection events. onCreate sets up logging,
 * preferences, paths, the recorder, downloads and the pen libraries. It then fires an asynchronous
 * storage credentials request, and OssCredentialsCallback writes the result into AppPrefs.
 * Activity start and stop callbacks reconnect the last pen or stop scanning, and an event bus
 * subscription shows a toast when the pen connects or disconnects.
 */
package com.zenvavia.aiwriter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import com.zenvavia.aiwriter.api.RetrofitFactory
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.oss.OssDownloader
import com.zenvavia.aiwriter.pen.dialog.LowBatteryDialog
import com.zenvavia.aiwriter.room.PenDaoUtils
import com.zenvavia.aiwriter.user.logic.RecognizeApiGetHelper
import com.zenvavia.aiwriter.util.PathUtils
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.PenManager
import com.zenvavia.lib.pen.PenScanner
import com.zenvavia.lib.pen.constants.PenConnectState
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.mob.MobSDK
import com.tencent.stat.StatConfig
import com.tencent.stat.StatCrashReporter
import com.tencent.stat.StatReportStrategy

class AIWriteApplication : MultiDexApplication() {
    companion object {
        /**
         * Set in onCreate; getInstance throws through !! if it is called before then.
         */
        private var instance: AIWriteApplication? = null

        fun getInstance(): AIWriteApplication = instance!!

        // Debug mode is always on.
        fun isDebugMode() = true
    }

    /**
     * Counts activities between onStart and onStop so that only the edges act: the first start (0
     * to 1) marks foreground and reconnects the last pen, and the last stop (1 to 0) marks
     * background and stops scanning. Switching activities keeps the count above 0 because the new
     * one starts before the old one stops.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity?) {
            ++startedCount
            if (startedCount == 1) {
                Logger.error("running foreground.")
                isInForeground = true
                resumePenService()
            }
        }

        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityResumed(activity: Activity?) {}

        override fun onActivityStopped(activity: Activity?) {
            --startedCount
            if (startedCount == 0) {
                Logger.error("running background.")
                isInForeground = false
                pausePenService()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity?) {}
    }

    private var startedCount: Int = 0
    var isInForeground: Boolean = true

    override fun onCreate() {
        super.onCreate()
        // Must come before requestOssCredentials, whose UserStore lookup reaches the database
        // through getInstance.
        instance = this

        MobSDK.init(this)

        Logger.enabled = true
        LogUtils.setEnabled(true)
        RxBus.get().register(this)
        AppPrefs.init(this)
        PathUtils.init(this, isDebugMode())
        com.zenvavia.aiwriter.util.RecorderManager.init(this, isDebugMode())
        OssDownloader.init(this)
        PenScanner.getInstance().init(this)
        PenManager.getInstance().init(this)
        RecognizeApiGetHelper.fetchApiKey()
        requestOssCredentials()
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        StatConfig.setDebugEnable(true)
        initStatistics(this)
        com.tencent.stat.StatService.registerActivityLifecycleCallbacks(this)

    }

    /**
     * Sends statistics every 10 minutes and turns on Java and native crash capture, with
     * CrashReportListener logging Java crashes.
     */
    private fun initStatistics(application: Context) {
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD)
        StatConfig.setSendPeriodMinutes(10)
        StatCrashReporter.getStatCrashReporter(applicationContext).setJavaCrashHandlerStatus(true)
        StatCrashReporter.getStatCrashReporter(applicationContext).setJniNativeCrashStatus(true)
        StatCrashReporter.getStatCrashReporter(applicationContext).addCrashCallback(CrashReportListener())
    }

    /**
     * Sends the stored uid and token, or empty strings if no user is stored; success goes to
     * OssCredentialsCallback and failure to ErrorLogCallback.
     */
    private fun requestOssCredentials() {
        val params = hashMapOf<String, String>().apply {
            put("uId", UserStore.getUid())
            put("accessToken", UserStore.getAccessToken())
        }
        val observable = RetrofitFactory.getApiService().getOssAuthCredentials(params)
        observable.subscribeWithCallbacks(OssCredentialsCallback, ErrorLogCallback)
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = arrayOf(Tag("connect_state"))
    )
    /**
     * Handles events posted under the connect_state tag on the main thread, where toasts can be
     * shown; other states are ignored. On connect it resets the low-battery dialog and renames the
     * pen with the name PenDaoUtils returns for its MAC address, skipping this when penInfo is
     * null.
     */
    fun onConnectStateChanged(connectState: PenConnectState) {
        when (connectState) {
            PenConnectState.CONNECTED -> {
                showToast(R.string.label_pen_status_connected)
                LowBatteryDialog.reset()
                PenManager.getInstance().penInfo?.apply {
                    name = PenDaoUtils.getPenName(this@AIWriteApplication, name, macAddress)
                }

            }
            PenConnectState.DISCONNECTED -> {
                showToast(R.string.toast_pen_disconnected)
            }
            else -> {
            }
        }
    }

    override fun onTerminate() {
        RxBus.get().unregister(this)
        super.onTerminate()
    }

    private fun resumePenService() {
        PenManager.getInstance().reconnectLastPen()
    }

    private fun pausePenService() {
        PenManager.getInstance().stopScan()
    }
}

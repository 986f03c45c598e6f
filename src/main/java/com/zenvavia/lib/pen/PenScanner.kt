/*
 * Scans for pens through the SDK object created in init and hands each reported device to a
 * ScanCallback as a PenInfo. init must run first; without it startScan returns false and registers
 * no receiver. startScan also listens for adapter state changes. If discovery has to switch
 * Bluetooth on, the scan resumes once the adapter reports STATE_ON. A scan ends through stopScan
 * or the optional timeout, and a non-null scanCallback marks a scan as running.
 */
package com.zenvavia.lib.pen

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenvavia.lib.pen.constants.PenType
import com.zenvavia.lib.pen.model.PenInfo
import com.tqltech.tqlpencomm.c
import com.tqltech.tqlpencomm.e
import com.tqltech.tqlpencomm.i
import java.util.Locale

class PenScanner {

    companion object {
        private val TAG = PenScanner::class.java.simpleName
        private val INSTANCE = PenScanner()
        fun getInstance() = INSTANCE
    }

    private var sdk: i? = null
    /**
     * Bound to the main looper, so the timeout callback and the stopScan it triggers run on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var scanCallback: ScanCallback? = null

    private var application: Application? = null

    interface ScanCallback {
        fun onPenFound(penInfo: PenInfo)
        fun onScanTimeout()
    }

    fun init(application: Application) {
        this.application = application
        sdk = i.a(application)
    }

    private fun formatPenName(token: String): String {
        val len = token.length
        // Keeps the last five characters. For example, address AA:BB:CC:DD:EE:FF (17 chars) gives
        // substring(12, 17) = EE:FF, while tokens of five or fewer characters are kept whole.
        val plain = if (len > 5) token.substring(len - 5, len) else token
        return "演示设备-${plain.uppercase(Locale.getDefault())}"
    }

    fun startScan(callback: ScanCallback, timeout: Int = 0): Boolean {
        val filter = IntentFilter()
        // 监听打开开关
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        application?.registerReceiver(stateReceiver, filter)
        LogUtils.error(TAG, "start scan")
        // Drops any timeout left over from an earlier scan before a new one is armed.
        handler.removeCallbacksAndMessages(null)
        this.scanCallback = callback
        // A null sdk (init not called) maps to -1 and fails. The results 30001 and 30002 show a
        // toast and fail. Any other result starts discovery.
        return when (sdk?.d() ?: -1) {
            -1 -> {
                false
            }
            30001 -> {
                Toast.makeText(application, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show()
                false
            }
            30002 -> {
                Toast.makeText(application, "该设备不支持BLE", Toast.LENGTH_SHORT).show()
                false
            }
            else -> {
                startDiscovery()
                if (timeout > 0) {
                    // timeout is in seconds, so 10 posts this after 10000 ms, and 0 or less arms
                    // nothing. The callback hears of the timeout before stopScan clears
                    // scanCallback.
                    handler.postDelayed({
                        LogUtils.error(TAG, "scan timeout.")
                        callback.onScanTimeout()
                        stopScan()
                    }, timeout * 1000L)
                }
                true
            }
        }
    }

    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val blueState =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                    when (blueState) {
                        BluetoothAdapter.STATE_TURNING_ON -> LogUtils.debug(
                            TAG,
                            "Bluetooth state -> TURNING_ON"
                        )
                        BluetoothAdapter.STATE_ON -> {
                            LogUtils.debug(TAG, "Bluetooth state -> ON")
                            // Resumes the scan that startDiscovery skipped while it was switching
                            // Bluetooth on.
                            startDiscovery()
                        }
                        BluetoothAdapter.STATE_TURNING_OFF -> LogUtils.debug(
                            TAG,
                            "Bluetooth state -> TURNING_OFF"
                        )
                        BluetoothAdapter.STATE_OFF -> LogUtils.debug(
                            TAG,
                            "Bluetooth state -> OFF"
                        )
                    }
                }
            }
        }
    }

    private val penScanListener = object : e.a {
        override fun a(device: BluetoothDevice?, rssi: Int, bytes: ByteArray?) {
            // Every non-null device reaches the callback, once per report from the listener.
            if (device != null && device.isPenDevice()) {
                LogUtils.info(TAG, "pen found -> $device")
                val displayName = formatPenName(device.address)
                val address = device.address
                // 此 SDK 无型号区分，先统一为 UNKNOWN
                val type = PenType.UNKNOWN
                val penInfo = PenInfo(displayName, address, type)
                scanCallback?.onPenFound(penInfo)
            }
        }

        override fun a(error: c?) {}
    }

    private fun startDiscovery() {
        val btAdapter = getBluetoothAdapter(application)
        btAdapter?.let { adapter ->
            if (!adapter.isEnabled) {
                LogUtils.error(TAG, "bluetooth is closed.starting...")
                // Only requests enabling; scanning waits for the STATE_ON broadcast handled by
                // stateReceiver.
                adapter.enable()
            } else {
                sdk?.a(0, penScanListener)
            }
        }
    }


    private fun stopDiscovery() {
        val btAdapter = getBluetoothAdapter(application)
        if (btAdapter != null && btAdapter.isEnabled) {
            sdk?.e()
        }
    }

    fun stopScan() {
        LogUtils.error(TAG, "stop scan")
        // Without an active scan there is nothing to stop, so repeated calls do nothing.
        if (scanCallback == null) return
        stopDiscovery()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch keeps stopScan from failing then.
            application?.unregisterReceiver(stateReceiver)
        } catch (e: Exception) {

        }
        scanCallback = null
        // Cancels a pending timeout so onScanTimeout cannot fire after the scan was stopped.
        handler.removeCallbacksAndMessages(null)
    }

    private fun getBluetoothAdapter(context: Context?): BluetoothAdapter? {
        if (bluetoothAdapter != null) return bluetoothAdapter
        // Without init there is no context, so there is no adapter and startDiscovery does
        // nothing.
        if (context == null) return null
        // API 18 and later read the adapter from BluetoothManager, and older releases use the
        // default adapter.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        } else {
            BluetoothAdapter.getDefaultAdapter()
        }
    }

    // 不做过滤，所有设备均视为笔
    fun BluetoothDevice.isPenDevice(): Boolean {
        return true
    }
}

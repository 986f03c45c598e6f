package com.zenvavia.lib.pen.listener

import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.model.DotUnit

/**
 * Receives pen events: battery level, offline dot count, connection state, offline transfer
 * progress, and live and offline dots.
 */
interface PenCallback {

    fun onBatteryLevel(level: Int)

    fun onOfflineCount(count: Int)

    fun onConnectStateChanged(state: PenConnectState)

    fun onOfflineProgress(percent: Int)

    fun onDotReceived(dot: DotUnit)

    fun onOfflineDot(dot: DotUnit)
}

package com.zenvavia.lib.pen.listener

import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.model.DotUnit

/**
 * Receives pen events: page changes, errors, connection state, battery level, and dots added or
 * removed.
 */
interface PenCallback {

    fun onPageSwitch(page: Int)

    fun onPenError(error: Int)

    fun onConnectStateChanged(state: PenConnectState)

    fun onBatteryLevel(level: Int)

    fun onDotReceived(dot: DotUnit)

    fun onDotRemoved(dot: DotUnit)
}

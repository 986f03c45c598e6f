/*
 * Abstract base for a pen connection. Subclasses implement connecting, disconnecting, reading the
 * state and offline-data transfer, while the base holds the shared callback, the pen info and a
 * state that starts as DISCONNECTED.
 */
package com.zenvavia.lib.pen.agent

import com.zenvavia.lib.pen.constants.PenConnectState
import com.zenvavia.lib.pen.listener.PenCallback
import com.zenvavia.lib.pen.model.PenInfo

abstract class PenBaseController {

    var callback: PenCallback? = null
    var connectState: PenConnectState = PenConnectState.DISCONNECTED

    var penInfo: PenInfo? = null


    abstract fun disconnect()
    abstract fun requestOfflineCount()
    abstract fun startOfflineTransfer()
    abstract fun connect(): Boolean

    abstract fun readState(): PenConnectState

    abstract fun pauseOfflineTransfer()


}

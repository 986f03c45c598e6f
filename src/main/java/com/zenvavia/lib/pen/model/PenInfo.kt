/*
 * Describes a pen by name, MAC address and model, plus a mutable battery level and connection
 * flag.
 */
package com.zenvavia.lib.pen.model

import com.zenvavia.lib.pen.constants.PenType

import java.io.Serializable

class PenInfo(
    var name: String?,
    var macAddress: String,
    var penType: PenType
) : Serializable {

    var batteryLevel = 0

    var isConnected  = false
}

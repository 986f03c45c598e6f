/*
 * Carries one battery level reading as a single value object.
 */
package com.zenvavia.lib.pen.model

data class BatteryLevelWrapper(val batteryLevel: Int)

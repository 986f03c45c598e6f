/*
 * A plain holder for an event code and an optional payload; data is set after construction.
 */
package com.zenvavia.lib.pen

/**
 * An EventBus event from the pen or the phone: 520001..520008 paper buttons (520007/520008 carry
 * the current page in data), 520009 a new page, 520200 an incoming call.
 */
class PenEvent(val code: Int) {
    var data: Any? = null
}

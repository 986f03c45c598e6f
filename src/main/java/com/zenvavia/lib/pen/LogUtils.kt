/*
 * Wraps android.util.Log behind one global switch: every debug, info and error call does nothing
 * while the flag is off. The one-argument forms build their tag from the caller's stack frame. The
 * two-argument forms use the tag exactly as given.
 */
package com.zenvavia.lib.pen

import android.text.TextUtils
import android.util.Log

object LogUtils {

    private var enable: Boolean = true

    @JvmStatic
    fun setEnabled(enable: Boolean) {
        this.enable = enable
    }

    @JvmStatic
    fun debug(msg: String) {
        if (enable) {
            Log.d(getCallerTag(), msg)
        }
    }

    @JvmStatic
    fun info(msg: String) {
        if (enable) {
            Log.i(getCallerTag(), msg)
        }
    }

    @JvmStatic
    fun error(msg: String) {
        if (enable) {
            Log.e(getCallerTag(), msg)
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enable) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enable) {
            Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (enable) {
            Log.e(tag, msg)
        }
    }

    private fun getCallerTag(): String {
        var tag = "PenLog"
        // Index 4 assumes a fixed depth between Thread.getStackTrace and the code that called
        // debug, info or error. For example, a call from com.app.MainActivity.onCreate yields the
        // tag PenLog,MainActivity.onCreate() because the literal prefix is non-empty.
        val trace: StackTraceElement = Thread.currentThread().stackTrace[4]
        try {
            val cls = trace.className
            tag = String.format(
                "%s.%s()",
                cls.substring(cls.lastIndexOf(".") + 1),
                trace.methodName
            )
            tag = if (!TextUtils.isEmpty("PenLog")) "PenLog,$tag" else tag
        } catch (e: IndexOutOfBoundsException) {
            Log.d("PenLog", e.toString())
        }

        return tag
    }
}

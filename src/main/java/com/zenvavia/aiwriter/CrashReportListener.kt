/*
 * Crash callback for the statistics SDK that only logs Java crashes with their thread and
 * throwable.
 */
package com.zenvavia.aiwriter

import com.tencent.stat.StatCrashCallbacks

/**
 * Crash listener.
 */
class CrashReportListener : StatCrashCallbacks {
    override fun onJavaCrash(thread: Thread, throwable: Throwable) {
        Logger.info("MtaSDK", "Java crash happened, thread: ${thread},Throwable:${throwable.toString()}")
    }

}

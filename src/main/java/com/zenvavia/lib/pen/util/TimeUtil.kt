/*
 * Returns wall-clock milliseconds since the epoch, from System.currentTimeMillis.
 */
package com.zenvavia.lib.pen.util

object TimeUtil {

    fun currentMillis(): Long {
        return System.currentTimeMillis()
    }
}

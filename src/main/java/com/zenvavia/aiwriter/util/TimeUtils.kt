/*
 * Formats millisecond times as text in the device's time zone. formatDate does the formatting; the
 * other methods choose a base time or a pattern before passing to it or to SimpleDateFormat.
 */
package com.zenvavia.aiwriter.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    // Callers also reach the object as TimeUtils.instance (Java: a static field).
    @JvmField
    val instance = this

    fun now(): Long {
        return System.currentTimeMillis()
    }

    fun formatDate(time: Long, formatString: String): String {
        // A new formatter is built on each call, so no formatter instance is shared between
        // callers.
        val sdf = SimpleDateFormat(formatString, Locale.CHINA)
        return sdf.format(Date(time))
    }

    /**
     * Treats timeMillis as an offset from today's local midnight; on a normal day, 5_400_000 with
     * "HH:mm" gives "01:30".
     */
    fun formatTimeOfDay(timeMillis: Long, timeFormatStr: String): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayMillis = calendar.timeInMillis
        return TimeUtils.formatDate(timeMillis + todayMillis, timeFormatStr)
    }

    /**
     * 返回时间的显示字符串.
     * 今天: 时:分
     * 其他: 年份-月份-日期
     *
     * @param time 13位的毫秒数
     * @return 格式化后的时间字符串
     */
    fun formatRelative(time: Long): String {
        val date = Date(time)
        val cal = Calendar.getInstance()
        cal.time = date

        val thatYear = cal.get(Calendar.YEAR)
        val thatDay = cal.get(Calendar.DAY_OF_YEAR)

        val curDate = Calendar.getInstance(Locale.CHINA)
        curDate.timeInMillis = TimeUtils.now()
        val curYear = curDate.get(Calendar.YEAR)
        val curDay = curDate.get(Calendar.DAY_OF_YEAR)

        val format: SimpleDateFormat
        // Both the year and the day of year must match. So the same date a year ago, and yesterday
        // at 23:59, both give yyyy-MM-dd.
        if (thatYear == curYear && thatDay == curDay) {
            format = SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }

        return format.format(time)
    }

}

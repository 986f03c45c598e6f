/*
 * Static formatters that turn epoch milliseconds or second counts into texts with zero-padded
 * fields.
 */
package com.zenvavia.aiwriter.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the course screens.
 */
public final class TimeFormat {

    /** A publish date from epoch milliseconds, e.g. "2024-03-05". */
    public static String formatDate(long timeMillis) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe to
        // share; the date follows the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    /** A video length from whole seconds, e.g. 125 gives "02:05". */
    public static String formatDuration(long seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A time point for ffmpeg from whole seconds, e.g. 3725 gives "01:02:05". */
    public static String formatSeconds(long seconds) {
        // seconds / 60 % 60 keeps only the minutes within the hour, and hours are not capped at
        // 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

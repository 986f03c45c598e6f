/*
 * Wraps SharedPrefsHelper with typed getters and setters for one-time UI flags, the storage bucket
 * and upload path prefixes, and the note list fetch time. init must run before any accessor;
 * AIWriteApplication.onCreate does this at start. Each getter returns its built-in default until a
 * setter stores a value, so the bucket and prefixes keep the defaults below until
 * OssCredentialsCallback overwrites them from a successful credentials response.
 */
package com.zenvavia.aiwriter

import android.content.Context
import com.zenvavia.lib.pen.cache.SharedPrefsHelper

object AppPrefs {
    fun init(context: Context) {
        SharedPrefsHelper.init(context)
    }

    fun isNewUserGuideShown(): Boolean = SharedPrefsHelper.getBoolean("key_is_new_user_guide_showed", false)

    fun setNewUserGuideShown(isShown: Boolean) = SharedPrefsHelper.setBoolean("key_is_new_user_guide_showed",isShown)

    fun isLowBatteryDialogShown(): Boolean = SharedPrefsHelper.getBoolean("key_has_low_battery_dialog_showed", false)

    fun setLowBatteryDialogShown(isShown: Boolean) = SharedPrefsHelper.setBoolean("key_has_low_battery_dialog_showed",isShown)

    fun getOssBucket(): String = SharedPrefsHelper.getString("key_oss_bucket", "aiwrite")

    fun setOssBucket(bucket: String) = SharedPrefsHelper.setString("key_oss_bucket", bucket)

    fun getOssDotFilePrefix(): String = SharedPrefsHelper.getString("key_oss_dot_file_prefix", "aiwrite/app/dotData/")

    fun setOssDotFilePrefix(dotFilePrefix: String) = SharedPrefsHelper.setString("key_oss_dot_file_prefix", dotFilePrefix)

    fun getOssAudioFilePrefix(): String = SharedPrefsHelper.getString("key_oss_audio_file_prefix", "aiwrite/app/record/")

    fun setOssAudioFilePrefix(audioFilePrefix: String) = SharedPrefsHelper.setString("key_oss_audio_file_prefix", audioFilePrefix)

    fun getOssImgFilePrefix(): String = SharedPrefsHelper.getString("key_oss_img_file_prefix", "aiwrite/app/dotPicture/")

    fun setOssImgFilePrefix(imgFilePrefix: String) = SharedPrefsHelper.setString("key_oss_img_file_prefix", imgFilePrefix)

    /**
     * Stored in milliseconds; 0 means no note list fetch has been recorded yet.
     */
    var noteListLatestGetTime: Long
        get() = SharedPrefsHelper.getLong("key_note_list_latest_get_time", 0L)
        set(timeMillis) = SharedPrefsHelper.setLong("key_note_list_latest_get_time", timeMillis)
}

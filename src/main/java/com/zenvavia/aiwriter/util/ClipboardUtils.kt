/*
 * A single method fetches the ClipboardManager from the application on each call and sets a new
 * plain-text clip.
 */
package com.zenvavia.aiwriter.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zenvavia.aiwriter.AIWriteApplication

/**
 * Puts plain text on the system clipboard through the application context.
 */
object ClipboardUtils {
    @JvmStatic
    fun copyText(text: String?) {
        val clipboard = AIWriteApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is "text", and the new clip replaces whatever was on the clipboard
        // before.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}

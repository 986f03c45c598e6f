/*
 * Toast helpers: resource-id toasts always show, while string toasts show only in debug mode,
 * which AIWriteApplication always reports as on.
 */
package com.zenvavia.aiwriter

import android.content.Context
import android.widget.Toast

fun Context.showToast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun Context.showToast(msg: String) {
    if (AIWriteApplication.isDebugMode()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}

val Context.isDebugMode: Boolean
    get() = AIWriteApplication.isDebugMode()

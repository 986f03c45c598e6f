package com.zenvavia.aiwriter.util

import android.content.res.Resources
import android.util.TypedValue

object DpConverter {
    // Callers also reach the object as DpConverter.instance (Java: a static field).
    @JvmField
    val instance = this
    fun dpToPx(dp: Float): Float {
        // System metrics, not the app's; at density 2.0, 16dp gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }
}

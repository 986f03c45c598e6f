/*
 * Base dialog with the floatDialogTheme style that touches outside cannot dismiss, and whose
 * window type is set to TYPE_APPLICATION once it is created.
 */
package com.zenvavia.aiwriter.pen.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.zenvavia.aiwriter.R

open class FloatDialog(context: Context) : Dialog(context, R.style.floatDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
    }
}

/*
 * Cancel-button listener for the main screen's test dialog; it only dismisses it.
 */
package com.zenvavia.aiwriter.pen.activity

import android.content.DialogInterface

object PenMainActivityCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}

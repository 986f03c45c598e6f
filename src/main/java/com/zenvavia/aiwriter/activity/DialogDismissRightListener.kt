/*
 * A single shared dialog-button listener that dismisses the clicked dialog, skipping a null one.
 */
package com.zenvavia.aiwriter.activity

import android.content.DialogInterface

object DialogDismissRightListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

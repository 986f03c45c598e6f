/*
 * Dismisses the dialog when any of its buttons is clicked, whichever button it was.
 */
package com.zenvavia.aiwriter.activity

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    public override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

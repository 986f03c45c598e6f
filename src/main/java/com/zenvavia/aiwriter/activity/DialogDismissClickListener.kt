/*
 * A view click listener that dismisses the AlertDialog passed to its constructor, whichever view
 * was clicked.
 */
package com.zenvavia.aiwriter.activity

import android.support.v7.app.AlertDialog
import android.view.View

class DialogDismissClickListener constructor(private val mDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        mDialog.dismiss()
    }
}

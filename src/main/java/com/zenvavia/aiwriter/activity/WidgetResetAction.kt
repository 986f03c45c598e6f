/*
 * A function object whose invoke dismisses the shared loading dialog, usable wherever a () -> Unit
 * is expected.
 */
package com.zenvavia.aiwriter.activity

import com.zenvavia.aiwriter.widget.LoadingDialog

internal object WidgetResetAction : () -> Unit {
    override fun invoke() = resetWidget()

    public fun resetWidget() {
        LoadingDialog.dismissLoading()
    }
}

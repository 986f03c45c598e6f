/*
 * Base dialog fragment that never lets show throw and dismisses without checking saved state.
 */
package com.zenvavia.aiwriter.widget

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

open class BaseDialogFragment : DialogFragment() {
    override fun show(fragmentManager: FragmentManager?, tag: String?) {
        // Exceptions while showing are ignored
        try {
            super.show(fragmentManager, tag)
        } catch (e: Exception) {
        }
    }

    override fun dismiss() {
        // Unlike plain dismiss, this does not throw if the host's state has already been saved.
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

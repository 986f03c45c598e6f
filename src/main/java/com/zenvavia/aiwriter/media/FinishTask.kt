/*
 * Runnable singleton whose only action is calling ProgressHelper.close().
 */
package com.zenvavia.aiwriter.media

import com.zenvavia.aiwriter.widget.ProgressHelper

object FinishTask:Runnable {
    override fun run() {
        ProgressHelper.close()
    }
}

/*
 * Listener for offline dot count, sync progress and each saved dot.
 */
package com.zenvavia.lib.pen.listener

import com.zenvavia.lib.pen.model.DotUnit

interface DotCallback {
    fun onOfflineCount(count: Int)
    fun onSyncProgress(progress: Int)
    fun onDotSaved(dot: DotUnit)
}

/*
 * Runs the optional completion callback, or does nothing when it is null.
 */
package com.zenvavia.lib.pen.ui.view

internal class StrokeLoadFinisher(private val onDone: (() -> Unit)?) {
    fun finish() {
        onDone?.invoke()
    }
}

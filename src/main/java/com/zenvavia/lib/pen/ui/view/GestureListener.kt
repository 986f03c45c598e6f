/*
 * Defines the callbacks through which a touch gesture detector reports pans, pinch zooms and
 * flings to a view.
 */
package com.zenvavia.lib.pen.ui.view

interface GestureListener {
    fun onScroll(distanceX: Float, distanceY: Float)

    fun onScale(scaleFactor: Float, focusX: Float, focusY: Float)

    fun onFling(posX: Float, posY: Float, velocityX: Float, velocityY: Float)
}

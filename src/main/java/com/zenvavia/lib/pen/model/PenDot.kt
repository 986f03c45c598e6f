/*
 * A stroke point: integer x and y with pen pressure f; copy duplicates all three fields.
 */
package com.zenvavia.lib.pen.model

import java.io.Serializable

data class PenDot(
    var x: Int = 0,
    var y: Int = 0,
    var f: Float = 0f
) : Serializable {

    fun copy(): PenDot {
        val dot = PenDot()
        dot.f = f
        dot.x = x
        dot.y = y
        return dot
    }
}

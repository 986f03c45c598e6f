/*
 * Gives each paper size a fixed width and height; A5 is the only one.
 */
package com.zenvavia.lib.pen.constants

/**
 * Paper sizes in the units PenController maps pen dots to (A5: x 0..1667, y 0..1000).
 */
enum class PaperSize(val width: Int, val height: Int) {
    A5(1667, 1000)
}

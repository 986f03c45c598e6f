/*
 * A fixed palette of sixteen pen colors, each with a numeric id stored on strokes and a hex string
 * that toColor parses into an Android color int.
 */
package com.zenvavia.lib.pen.constants

import android.graphics.Color

/**
 * <p>
 * <b>注释：调色盘颜色</b>
 * </p>
 *
 */

enum class PaletteColor(val id: Int, val value: String) {
    COLOR_0(0, "#1F1F1F"),
    COLOR_1(1, "#DE1C2B"),
    COLOR_2(2, "#0068B7"),
    COLOR_3(3, "#B7AA00"),
    COLOR_4(4, "#FFF100"),
    COLOR_5(5, "#EB6100"),
    COLOR_6(6, "#601986"),
    COLOR_7(7, "#EA68A2"),
    COLOR_8(8, "#005E15"),
    COLOR_9(9, "#996C33"),
    COLOR_10(10, "#00A0E9"),
    COLOR_11(11, "#A40035"),
    COLOR_12(12, "#610000"),
    COLOR_13(13, "#84CCC9"),
    COLOR_14(14, "#53D769"),
    COLOR_15(15, "#03004C");

    fun toColor(): Int {
        return Color.parseColor(value)
    }

    companion object {
        /**
         * Alias of fromValue.
         */
        fun from(id: Int) = fromValue(id)

        /**
         * Linear scan by id; an unknown id such as 42 or -1 falls back to COLOR_0 instead of
         * throwing.
         */
        fun fromValue(id: Int): PaletteColor {
            for (penColor in values()) {
                if (id == penColor.id) {
                    return penColor
                }
            }
            return COLOR_0
        }
    }
}

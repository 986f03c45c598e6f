/*
 * The known pen models with their integer codes; UNKNOWN carries code 0.
 */
package com.zenvavia.lib.pen.constants

public enum class PenType(val value: Int) {
    TQL_T111(1), UNKNOWN(0);

    public companion object {
    }
}

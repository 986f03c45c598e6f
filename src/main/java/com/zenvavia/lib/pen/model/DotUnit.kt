/*
 * One raw pen sample with page, position, pressure, event type and action; the defaults describe
 * an unset dot as a pen-up with no page.
 */
package com.zenvavia.lib.pen.model

import com.tqltech.tqlpencomm.Dot

import java.io.Serializable

data class DotUnit(
        var timestamp: Long = 0,
        var pageId: Int = -1,
        var x: Int = -1,
        var y: Int = -1,
        var force: Float = 0f,
        var type: Dot.DotType = Dot.DotType.PEN_UP,
        var actionType: Int = 0
) : Serializable {

    /**
     * Builds a new DotUnit field by field; all fields are primitives or enums, so the result
     * shares nothing mutable.
     */
    fun copy(): DotUnit {
        val unit = DotUnit()
        unit.force = force
        unit.timestamp = timestamp
        unit.pageId = pageId
        unit.x = x
        unit.y = y
        unit.type = type
        unit.actionType = actionType
        return unit
    }
}

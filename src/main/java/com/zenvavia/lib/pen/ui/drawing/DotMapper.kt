/*
 * Moves a dot's position through an Android Matrix, either forward or through the matrix's
 * inverse. Each method returns the result of dot.copy() with x and y replaced by the mapped point.
 */
package com.zenvavia.lib.pen.ui.drawing

import android.graphics.Matrix
import com.zenvavia.lib.pen.model.DotUnit

object DotMapper {

    fun mapDot(dot: DotUnit,matrix: Matrix):DotUnit{
        val unit = dot.copy()
        val points = floatArrayOf(dot.x.toFloat(), dot.y.toFloat())
        matrix.mapPoints(points)
        // toInt truncates toward zero, so a mapped 12.8 becomes 12 and -0.6 becomes 0.
        unit.x = points[0].toInt()
        unit.y = points[1].toInt()
        return unit
    }

    fun mapDotInverse(dot: DotUnit,matrix: Matrix):DotUnit{
        val inverse = Matrix()
        matrix.invert(inverse)
        val unit = dot.copy()
        val points = floatArrayOf(dot.x.toFloat(), dot.y.toFloat())
        inverse.mapPoints(points)
        unit.x = points[0].toInt()
        unit.y = points[1].toInt()
        return unit
    }

}

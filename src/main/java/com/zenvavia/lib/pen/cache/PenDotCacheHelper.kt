/*
 * Assembles incoming pen dots into strokes and hands each finished stroke to one listener.
 * handleDot starts a new PenStroke on PEN_DOWN, appends points on PEN_MOVE, and on PEN_UP appends
 * the last point, clears the repeat tracker, stamps the current action and color, then invokes the
 * listener. All state lives in this process-wide object, and handleDot is synchronized on it.
 */
package com.zenvavia.lib.pen.cache

import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.model.DotUnit
import com.zenvavia.lib.pen.model.PenDot
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.util.TimeUtil
import com.tqltech.tqlpencomm.Dot

object PenDotCacheHelper {

  private var strokeListener: ((PenStroke) -> Unit)? = null

  private var currentStroke: PenStroke? = null

  private var strokeColor : PaletteColor = PaletteColor.COLOR_0

  /**
   * -1 means no previous point, so the first dot after PEN_UP is never dropped as a repeat.
   */
  private var lastX = -1
  private var lastY = -1

  private var strokeAction : Int = 0

  fun setStrokeListener(listener: ((PenStroke) -> Unit)?) {
    strokeListener = listener
  }

  fun setStrokeColor( color : PaletteColor) {
    strokeColor = color
  }

  fun setStrokeAction( action: Int) {
    strokeAction = action
  }

  @Synchronized
  fun handleDot(dot: DotUnit) {
    LogUtils.info("PenDotCacheHelper ->" + dot.toString())
    when (dot.type) {
      Dot.DotType.PEN_DOWN -> {
        appendDot(dot, true)
      }
      Dot.DotType.PEN_MOVE -> {
        appendDot(dot, false)
      }
      Dot.DotType.PEN_UP -> {
        appendDot(dot, false)
        lastX = -1
        lastY = -1
        currentStroke?.run {
          action = strokeAction
          color = strokeColor.id
          strokeListener?.invoke(this)
        }
      }
      else -> {
      }
    }
  }

  private fun appendDot(unit: DotUnit, newStroke: Boolean) {

    //如果当前点和上一个点相同则不添加到笔迹队列
    if (unit.x == lastX && unit.y == lastY) {
      return
    }

    // Only PEN_DOWN creates a stroke; a move before any down is dropped by the null-safe addDot
    // call.
    if (newStroke) {
      currentStroke = PenStroke().apply {
        time = TimeUtil.currentMillis()
        page = unit.pageId
        action = strokeAction
        color = strokeColor.id
      }
    }
    currentStroke?.addDot(PenDot(unit.x, unit.y, unit.force))
    lastX = unit.x
    lastY = unit.y
  }

}

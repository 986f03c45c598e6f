/*
 * A stroke of pen points with its action kind, palette color id, start time and page, converted to
 * and from JSON with Gson. toString emits the JSON, and parse reads it back.
 */
package com.zenvavia.lib.pen.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.Serializable

class PenStroke : Serializable {

    companion object {

        /**
         * The values stored in action; PenDotCacheHelper copies its current action into each
         * stroke.
         */
        const val ACTION_STROKE = 0 // 笔触

        const val ACTION_ERASER = 1  //橡皮

        const val ACTION_AUDIO = 2 //录音

        const val ACTION_MARK = 3  //画笔标记

        /**
         * Returns null when the JSON is malformed; other exceptions from Gson are not caught and
         * still propagate.
         */
        fun parse(json: String): PenStroke? {
            try {
                return GsonBuilder().create().fromJson(json, PenStroke::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            return null
        }
    }

    //写字所对应的唯一ID
    var id = ""

    //笔画类型
    var action = 0

    //笔画颜色
    var color = 0

    //开始时间 时间戳
    var time: Long = 0

    //点绘制的页码
    var page: Int = 0

    /**
     * Points in the order they were added.
     */
    var list: MutableList<PenDot>

    init {
        list = mutableListOf<PenDot>()
    }

    fun addDot(dotPoint: PenDot) {
        list.add(dotPoint)
    }

    /**
     * Output is JSON, so parse(stroke.toString()) rebuilds the stroke.
     */
    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }
}

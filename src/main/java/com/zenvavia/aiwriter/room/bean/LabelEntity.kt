package com.zenvavia.aiwriter.room.bean

import java.io.Serializable

/**
 * @description :笔记标签数据实体类
 */
data class LabelEntity(
    var id: String,
    var content:String
) : Serializable

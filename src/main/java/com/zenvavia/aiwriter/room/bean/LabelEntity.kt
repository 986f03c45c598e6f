package com.zenvavia.aiwriter.room.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.io.Serializable

/**
 * @description :笔记标签数据实体类
 */
@Entity(tableName = "labels")
data class LabelEntity(
    @PrimaryKey
    var id: String,
    var content:String
) : Serializable

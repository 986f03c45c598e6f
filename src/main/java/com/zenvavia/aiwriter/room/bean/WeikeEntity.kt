/*
 * Room entity for the "weike" table, keyed by classId. Only classId is a constructor argument;
 * every other column is a mutable field that Room fills after construction. The list and FileBean
 * columns need converters such as the JSON ones in AiWriteTypeConverters. modifyTime defaults to
 * the current time from TimeUtils when the object is created.
 */
package com.zenvavia.aiwriter.room.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.util.TimeUtils
import java.io.Serializable

/**
 * @description : 本地微课数据
 */
@Entity(tableName = "weike")
data class WeikeEntity(    
    @PrimaryKey 
    @ColumnInfo(name = "classId")
    var classId: String)
    : Serializable{
    var videoUrl:String?=null
    var videoImg: String?=null
    var videoTime: String?=null
    var videoName: String?=null
    var mp3fileUrl: String?=null
    var gradeName: String?=null
    var gradeId: String?=null
    var subjectId: String? = null
    var subjectName: String?=null
    var className: String?=null
    var uId: Int?=null
    var share: String?=null
    var status: String?=null
    var recordFiles: List<FileBean>? = null    //录音文件地址列表
    var dotFiles: FileBean? = null        //点阵笔临摹文件地址
    var modifyTime: Long = TimeUtils.instance.now()      //修改时间戳
}

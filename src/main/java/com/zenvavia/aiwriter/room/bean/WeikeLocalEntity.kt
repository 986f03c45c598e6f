/*
 * Room entity for the "weikeLocal" table, keyed by classId. Compared with the weike table it adds
 * videoLocalPath and drops mp3fileUrl and share. Only classId is set by the constructor; every
 * other column is a nullable mutable field.
 */
package com.zenvavia.aiwriter.room.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.util.TimeUtils
import java.io.Serializable

/**
 * @description : 本地制作的微课数据
 */

@Entity(tableName = "weikeLocal")
data class WeikeLocalEntity(
    @PrimaryKey
    @ColumnInfo(name = "classId")
    var classId: String)
    : Serializable{
    var videoName: String?=null
    var videoImg: String?=null
    var videoTime: String?=null
    var videoUrl:String?=null
    var videoLocalPath: String?=null
    var recordFiles: List<FileBean>? = null    //录音文件地址列表
    var dotFiles: FileBean? = null        //点阵笔临摹文件地址
    var gradeId: String?=null
    var gradeName: String?=null
    var subjectName: String?=null
    var className: String?=null
    var subjectId: String?=null
    var uId: Int?=null
    var status: String?=null 
    /**
     * The default is taken when the object is constructed. Room then sets the stored value when it
     * reads a row.
     */
    var modifyTime: Long = TimeUtils.instance.now()      //修改时间戳
}

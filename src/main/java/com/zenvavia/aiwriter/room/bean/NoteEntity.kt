package com.zenvavia.aiwriter.room.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.model.ImagesBean
import com.zenvavia.aiwriter.util.TimeUtils
import java.io.Serializable

@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey
    @ColumnInfo(name = "noteId")
    var noteId: String
) : Serializable {
    /**
     * Only noteId is a constructor argument. Every other column is a mutable field that Room
     * fills after construction.
     */
    var noteName: String? = null          //笔记名称
    var recordFiles: List<FileBean>? = null//录音文件的列表
    var dotFiles: FileBean?=null           //点阵笔临摹文件
    var imageFiles: ImagesBean? = null     //图片数据列表
    var label: List<LabelEntity>? = null   //笔记标签数据
    /**
     * Both timestamps default to the time the object is built. Nothing in this class refreshes
     * modifyTime when the note changes.
     */
    var createTime: Long = TimeUtils.instance.now()      //创建笔记时间戳
    var modifyTime: Long = TimeUtils.instance.now()      //修改笔记时间戳
}

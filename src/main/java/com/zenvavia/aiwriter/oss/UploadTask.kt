package com.zenvavia.aiwriter.oss

import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.constants.FileType

/**
 * 上传任务
 */
data class UploadTask(
    var noteId: String,
    val fileType: FileType,
    // 同一笔记中同一类型文件的序号
    val index: Int = 0,
) {
    // 已上传大小
    var uploadedBytes = 0L

    // 总大小
    var totalBytes = 0L

    // 文件名
    var fileName = ""

    // session id，默认为当前用户uid
    var sessionId = UserStore.getUid()

    // 远端访问路径
    var remotePath: String = ""

    // 远端URL
    var remoteUrl: String = ""

    // 错误原因
    var errorMessage = ""
}

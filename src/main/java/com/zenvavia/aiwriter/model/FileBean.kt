/*
 * Mutable Serializable file record whose fields start at false, 0L or an empty string, so a new
 * instance holds no nulls.
 */
package com.zenvavia.aiwriter.model

import java.io.Serializable

class FileBean : Serializable {

    var isNew = false
    var modifyTime = 0L
    var id = ""

    var name = "" //文件名
    var url = "" //文件地址
    var fileUrl = ""
    var objectKey = "" //文件key

}

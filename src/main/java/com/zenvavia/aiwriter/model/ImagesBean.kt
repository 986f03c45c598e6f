/*
 * Serializable holder for an optional preview FileBean and an optional FileBean list, both null
 * until set.
 */
package com.zenvavia.aiwriter.model

import java.io.Serializable

//封装类
class ImagesBean : Serializable {

    var preview: FileBean? = null
    var imgData: List<FileBean>?=null // 图片
}

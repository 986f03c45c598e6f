/*
 * Holds a page's index, real page number, bitmap and optional file.
 */
package com.zenvavia.lib.pen.cache

import android.graphics.Bitmap
import java.io.File

data class BitmapCacheModel(
        val pageIndex: Int,
        val realPageNumber: Int,
        var bitmap: Bitmap,
        var bitmapFile: File? = null
)

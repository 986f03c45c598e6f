package com.zenvavia.lib.pen.util

import android.graphics.Bitmap
import android.graphics.Rect
import com.zenvavia.lib.pen.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    @Throws(IOException::class)
    fun saveBitmapToFile(bitmap: Bitmap?, targetFile: File) {
        // A null bitmap writes nothing and leaves any existing target file untouched.
        bitmap ?: return
        val originWidth = bitmap.width
        val originHeight = bitmap.height
        val pixels = IntArray(originWidth * originHeight)
        // Left and top start at the full width and height, right and bottom at 0, so that opaque
        // pixels pull them in; edges are inclusive pixel indices.
        val validRect = Rect(originWidth, originHeight, 0, 0)
        bitmap.getPixels(pixels, 0, originWidth, 0, 0, originWidth, originHeight)

        //返回有效区域（即去除透明无用的部分）
        fun getValidRect(width: Int, height: Int) {
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Zero is a fully transparent pixel, so only other values widen the rect.
                    if (pixels[y * width + x] != 0) {
                        if (validRect.left > x) validRect.left = x
                        if (validRect.right < x) validRect.right = x
                        if (validRect.top > y) validRect.top = y
                        if (validRect.bottom < y) validRect.bottom = y
                    }
                }
            }
        }

        getValidRect(originWidth, originHeight)

        // Edges are inclusive, so opaque columns 2 to 5 give a width of 4.
        val width = validRect.right - validRect.left + 1
        val height = validRect.bottom - validRect.top + 1

        // With no opaque pixel the edges never move, so the width and height go negative and
        // nothing is saved for bitmaps larger than one pixel.
        if (height < 0 || width < 0) {
            return
        }

        val validPixels = IntArray(width * height)
        var i: Int
        var j: Int

        for (a in validRect.top..validRect.bottom) {
            i = a - validRect.top
            for (b in validRect.left..validRect.right) {
                j = b - validRect.left
                validPixels[i * width + j] = pixels[a * originWidth + b]
            }
        }

        LogUtils.info("bitmap", "width->$originWidth,height->$originHeight")
        LogUtils.info("bitmap", "valid rect -> $validRect")

        val targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        targetBitmap.setPixels(validPixels, 0, width, 0, 0, width, height)
        // An existing file is replaced rather than written over in place.
        if (targetFile.exists()) {
            targetFile.delete()
        }
        val stream = FileOutputStream(targetFile)
        // PNG is lossless and ignores the quality argument, so 0 costs no detail.
        targetBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream)
        stream.close()
    }

}

/*
 * A Glide transformation that scales the source uniformly until its width matches the target, then
 * draws it from the top-left into a pooled bitmap of the target size, so any rows below the target
 * height are cut off. The cache key, hashCode and equals all derive from one constant ID, so every
 * instance is interchangeable for Glide's caches.
 */
package com.zenvavia.aiwriter.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Scales the bitmap to the target width and keeps its top part.
 */
class ThumbnailTransform : BitmapTransformation() {
      override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
      }

      override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return transformTopCrop(pool, toTransform, outWidth, outHeight)
      }

      private fun transformTopCrop(pool: BitmapPool, toTransform: Bitmap, width: Int, height: Int): Bitmap {
        // A source already at the target size is returned as is, without pooling or drawing.
        if (toTransform.width == width && toTransform.height == height) return toTransform
        val m = Matrix()
        // Only the width drives the scale. For example, a 200x400 source with a 100x100 target
        // gives a scale of 0.5, which draws it at 100x200, so only its top 100 rows remain.
        val scale = width.toFloat() / toTransform.width
        val dy = 0f
        m.setScale(scale, scale)
        // no offset, so the top edge of the source stays in place
        m.postTranslate(0.5f.toInt().toFloat(), dy + 0.5f.toInt().toFloat())
        // Falls back to ARGB_8888 when the source reports no config.
        val result = pool.get(width, height, getSafeConfig(toTransform))
        TransformationUtils.setAlpha(toTransform, result)
        drawScaled(toTransform, result, m)
        return result
      }

      private fun getSafeConfig(bitmap: Bitmap): Bitmap.Config {
        return if (bitmap.config != null) bitmap.config else Bitmap.Config.ARGB_8888
      }

      private fun drawScaled(toTransform: Bitmap, result: Bitmap, m: Matrix) {
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, m, paint)
      }

      override fun hashCode(): Int {
        return ID.hashCode()
      }

      /**
       * All instances compare equal, which matches the shared hashCode and disk cache key.
       */
      override fun equals(other: Any?): Boolean {
        return other is ThumbnailTransform
      }

  companion object {
    private val ID = "com.aiwrite.bitmap.TopCrop"
    private val ID_BYTES = ID.toByteArray(charset = Key.CHARSET)
    private val paint = Paint(TransformationUtils.PAINT_FLAGS)

  }

}

/*
 * Glide bitmap transformation that centre-crops to the output size and then rounds the corners.
 * Its pixel radius is part of its cache key and its equality.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Centre-crops an image and rounds its corners by dp (Glide). */
class GlideRoundTransform(context: Context, dp: Int) : BitmapTransformation() {
    /**
     * The radius is dp times screen density, truncated: 5 dp at density 1.5 gives 7.5, and so 7
     * pixels.
     */
    private val radius = (dp * context.resources.displayMetrics.density).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Including the radius keeps bitmaps rounded by different radii apart in the disk cache.
        messageDigest.update((javaClass.name + radius).toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = javaClass.name.hashCode() + radius
}

/*
 * Glide bitmap transformation that crops to a circle through TransformationUtils.circleCrop. It
 * has no settings, so it builds its disk-cache key from the class name alone.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Crops an image to a circle (Glide). */
class CircleTransform(context: Context) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(javaClass.name.toByteArray())
    }

    /**
     * Every instance is equal and hashes from the class name, matching the cache key, so Glide
     * treats all of them as one transformation.
     */
    override fun equals(other: Any?) = other is CircleTransform

    override fun hashCode() = javaClass.name.hashCode()
}

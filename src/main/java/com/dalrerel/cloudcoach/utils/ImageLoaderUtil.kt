package com.dalrerel.cloudcoach.utils

import android.content.Context
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * The shared Universal Image Loader and the options photos are shown with.
 */
object ImageLoaderUtil {
    fun getImageLoader(context: Context?): ImageLoader = ImageLoader.getInstance()

    fun getPhotoImageOption(): DisplayImageOptions =
        DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build()
}

/*
 * Applies the same compression and photo options as ModifyHeadManager, then opens the camera or
 * the gallery through a TakePhoto instance. setConfig always runs before each pick, so both paths
 * use identical limits. A camera image goes to a time-stamped JPEG under PathUtils.IMG_PATH. With
 * a null TakePhoto, every call does nothing.
 */
package com.dalrerel.cloudcoach.manager

import android.net.Uri
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.LubanOptions
import com.jph.takephoto.model.TakePhotoOptions
import com.dalrerel.cloudcoach.utils.PathUtils
import java.io.File

object ScanManager {
    private fun setConfig(takePhoto: TakePhoto?) {
        // The caps are 768 px in height, 1024 px in width and 102400 as the maximum size.
        val config = CompressConfig.ofLuban(
            LubanOptions.Builder()
                .setMaxHeight(768)
                .setMaxWidth(1024)
                .setMaxSize(100 * 1024)
                .create()
        )

        config.enableReserveRaw(true)
        takePhoto?.onEnableCompress(config, true)

        val builder = TakePhotoOptions.Builder()
        builder.setWithOwnGallery(false)
        builder.setCorrectImage(true)

        takePhoto?.setTakePhotoOptions(builder.create())
    }

    fun takePhoto(takePhoto: TakePhoto?) {
        setConfig(takePhoto)
        // The name is the millisecond timestamp at call time, so each capture in a different
        // millisecond gets its own file.
        val file = File(PathUtils.IMG_PATH + System.currentTimeMillis() + ".jpg")
        val imageUri = Uri.fromFile(file)
        takePhoto?.onPickFromCapture(imageUri)
    }

    fun selectPhoto(takePhoto: TakePhoto?) {
        setConfig(takePhoto)
        takePhoto?.onPickFromGallery()
    }

}

/*
 * Runs one camera capture at a time. startCamera stores the callback, makes a timestamped file
 * under PathUtils.IMG_PATH and launches the capture with a content Uri for that file. The result
 * path matches REQUEST_CAMERA, clears the stored callback and reports either the file or a cancel.
 * Callback and file are shared state, so a second start before the first result replaces both.
 */
package com.dalrerel.cloudcoach.comm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.utils.PathUtils
import java.io.File

/**
 * Takes a photo with the camera app into the app's image folder and hands its file Uri back. The
 * host forwards its onActivityResult here.
 */
class PhotoImagePicker {
    private var callback: PhotoPickCallback? = null
    private var photoFile: File? = null

    fun startCamera(activity: Activity, callback: PhotoPickCallback) {
        activity.startActivityForResult(cameraIntent(activity, callback), REQUEST_CAMERA)
    }

    fun startCamera(fragment: Fragment, callback: PhotoPickCallback) {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext(), callback), REQUEST_CAMERA)
    }

    private fun cameraIntent(context: Context, callback: PhotoPickCallback): Intent {
        this.callback = callback
        val file = File(PathUtils.IMG_PATH, "camera_${System.currentTimeMillis()}.jpg")
        // Creates the image folder when it does not exist yet, so the camera app has a place to
        // write.
        file.parentFile?.mkdirs()
        photoFile = file
        // The authority must match the provider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.dalrerel.cloudcoach.provider", file)
        // EXTRA_OUTPUT makes the camera write the full image to the file instead of returning it
        // in data, which is why data is ignored on return; the write grant lets the camera app
        // write through the content Uri.
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CAMERA) return
        // The callback is cleared before it is called, so each capture reports once; a repeated or
        // late result with no pending callback is dropped.
        val cb = callback ?: return
        callback = null
        val file = photoFile
        // Success needs RESULT_OK and a file that exists; a cancelled camera, or one that wrote
        // nothing, reports onCanceled. The Uri handed back is a file Uri, not the content Uri
        // given to the camera.
        if (resultCode == Activity.RESULT_OK && file != null && file.exists()) cb.onPickImage(Uri.fromFile(file))
        else cb.onCanceled()
    }

    companion object {
        const val REQUEST_CAMERA = 0x5101

        /**
         * One shared picker serves every screen, so callbacks from different screens overwrite
         * each other; the JvmName keeps the property getter from clashing with the explicit
         * getInstance below.
         */
        @get:JvmName("instanceValue")
        val instance: PhotoImagePicker? = PhotoImagePicker()

        @JvmStatic
        fun getInstance(): PhotoImagePicker? = instance
    }
}

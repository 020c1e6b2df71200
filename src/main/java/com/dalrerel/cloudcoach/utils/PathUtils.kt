package com.dalrerel.cloudcoach.utils

import android.os.Environment
import java.io.InputStream

/**
 * The app's folders on external storage (each path ends with a separator) and a stream reader.
 */
object PathUtils {
    private val ROOT_PATH = Environment.getExternalStorageDirectory().path + "/cloudcoach/"
    val IMG_PATH = ROOT_PATH + "img/"
    val LOG_path = ROOT_PATH + "log/"
    val DOWNLOAD_PATH = ROOT_PATH + "download/"
    val AUDIO_PATH = ROOT_PATH + "audio/"

    fun convertStreamToString(inputStream: InputStream): String =
        inputStream.bufferedReader().use { it.readText() }
}

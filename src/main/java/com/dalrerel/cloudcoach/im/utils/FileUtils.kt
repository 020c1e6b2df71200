package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import java.io.File

object FileUtils {
    /** A new file in the cache folder for a voice recording. */
    @JvmStatic
    fun getTempVoiceFile(context: Context): File {
        val dir = File(context.cacheDir, "voice")
        dir.mkdirs()
        return File(dir, "voice_" + System.currentTimeMillis() + ".amr")
    }

    /** The last path part of a url or path. */
    @JvmStatic
    fun getFileName(url: String): String {
        return url.substringBefore('?').substringAfterLast('/')
    }
}

package com.dalrerel.cloudcoach.im.utils

import java.security.MessageDigest

object Md5 {
    /**
     * The lower-case hex MD5 of the UTF-8 text ("null" for null).
     */
    @JvmStatic
    fun getMD5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest("$text".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}

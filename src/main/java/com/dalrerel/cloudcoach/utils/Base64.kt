package com.dalrerel.cloudcoach.utils

/**
 * Base64 of UTF-8 text, as the server stores follow-up notes and comments.
 */
object Base64 {
    fun encode(text: String?): String =
        android.util.Base64.encodeToString((text ?: "").toByteArray(Charsets.UTF_8), android.util.Base64.NO_WRAP)

    fun decode(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return try {
            String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            text
        }
    }
}

/*
 * Forwards to android.util.Log after "" + msg, which turns a null message into the text null;
 * @JvmStatic lets Java call Log.e(tag, msg) directly.
 */
package com.dalrerel.cloudcoach.im.utils

/**
 * android.util.Log for nullable messages.
 */
object Log {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        android.util.Log.d(tag, "" + msg)
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        android.util.Log.i(tag, "" + msg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        android.util.Log.w(tag, "" + msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        android.util.Log.e(tag, "" + msg)
    }
}

/*
 * Shows a short toast for a non-empty message. Null or empty messages are dropped, and any
 * exception from making or showing the toast is printed rather than thrown.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

object ToastUtils {

    fun alert(context: Context?, msg: String?) {
        try {
            if (TextUtils.isEmpty(msg)) {return}
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

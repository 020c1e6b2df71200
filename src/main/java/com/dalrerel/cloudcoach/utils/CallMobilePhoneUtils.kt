/*
 * Opens the phone dialer with a number already filled in through ACTION_DIAL, which shows the
 * number without placing the call. A private helper checks whether a string has the form of an
 * 11-digit mobile number.
 */
package com.dalrerel.cloudcoach.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object CallMobilePhoneUtils {
    /**
     * 拨打电话
     *
     * @param ctx
     * @param telMobile
     */
    fun callMobile(ctx: Context?, telMobile: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telMobile"))
            // NEW_TASK lets a non-Activity context start the dialer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null ctx does nothing. Exceptions from startActivity are caught and only printed.
            ctx?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否是手机号
     *
     * @param number
     * @return
     */
    private fun isMobile(number: String): Boolean {
        if (TextUtils.isEmpty(number)) return false
        // The pattern matches 11 digits: a leading 1, then a digit from 1 to 9, then nine more.
        val regex = "[1][123456789]\\d{9}"
        return Regex(regex).matches(number)
    }
}

package com.dalrerel.cloudcoach.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.dalrerel.cloudcoach.CloudApplication

/**
 * The device's id, sent with clock-in records.
 */
object MobileInfoUtil {
    @SuppressLint("HardwareIds")
    fun getId(): String =
        Settings.Secure.getString(CloudApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

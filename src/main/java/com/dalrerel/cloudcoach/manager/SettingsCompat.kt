/*
 * Reports overlay permission; below Android 6.0 (M) it always answers true.
 */
package com.dalrerel.cloudcoach.manager

import android.content.Context
import android.os.Build
import android.provider.Settings

object SettingsCompat {
    fun canDrawOverlays(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}

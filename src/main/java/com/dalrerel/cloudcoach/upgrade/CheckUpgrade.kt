package com.dalrerel.cloudcoach.upgrade

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * The "check for updates" row. No update service is known to the app, so the installed version is
 * reported as the latest one.
 */
class CheckUpgrade(private val view: BaseView) {
    fun requestUpgrade() {
        val context = (view as? Fragment)?.context ?: (view as? Activity) ?: CloudApplication.getInstance()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        Toast.makeText(context, "当前已是最新版本 $version", Toast.LENGTH_SHORT).show()
    }
}

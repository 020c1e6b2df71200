package com.dalrerel.cloudcoach.upgrade

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * The "check upgrade" row of the Me tab. No update service is known to the app, so it tells the
 * user which version is installed.
 */
class CheckUpgrade(private val view: BaseView) {

    fun requestUpgrade() {
        val context = (view as? Fragment)?.context ?: view as? Context ?: return
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        Toast.makeText(context, "当前版本 $version", Toast.LENGTH_SHORT).show()
    }
}

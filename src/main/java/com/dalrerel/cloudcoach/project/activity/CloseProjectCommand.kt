/*
 * Menu action that opens the project close screen, handing it the project id and the detail bean,
 * then records an analytics event that carries the bean's close status.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

import java.io.Serializable

internal class CloseProjectCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        var bundle: Bundle = Bundle()
        bundle.putString(Constants.ID, activity.projectId)
        // The bean is cast to a nullable Serializable, so a null bean reaches the close screen as
        // a null extra.
        bundle.putSerializable(Constants.DATA_KEY, activity.projectDetailBean as Serializable?)
        ActivityUtils.startActivity(bundle, ProjectCloseActivity::class.java, 0, 0)
        // A null bean sends a null close status with the event.
        MobclickAgent.onEvent(activity, "projectEnd", activity.projectDetailBean?.close_status)
    }
}

/*
 * Menu action that hands copying to the activity and then logs the copy analytics event.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

internal class CopyProjectCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        activity.copyProject()
        MobclickAgent.onEvent(activity, "projectCopy")
    }
}

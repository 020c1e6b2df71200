/*
 * Menu action that asks the detail view model to reopen the current project.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

internal class ReopenProjectCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        activity.detailViewModel.reOpenProject(activity.projectId)
    }
}

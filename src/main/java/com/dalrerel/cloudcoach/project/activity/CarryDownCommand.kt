/*
 * Menu action that asks the activity's carry-down list view model to add a carry-down for the
 * current project.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.viewmodel.ProjectCarryDownListViewModel
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

internal class CarryDownCommand(private val activity: ProjectDetailActivity) : MenuDialog.MenuCommand {
    public override fun onClick() {
        var carryDownListViewModel: ProjectCarryDownListViewModel? = activity.projectCarryDownListViewModel
        // Does nothing when the activity holds no view model; the second argument is always the
        // fixed string "0".
        carryDownListViewModel?.addCarryDown(activity.projectId, "0")
    }
}

/*
 * Builds the carry-down list view model bound to the given activity, returning a new instance on
 * each call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.viewmodel.ProjectCarryDownListViewModel

internal class CarryDownListViewModelFactory(private val activity: ProjectDetailActivity) : Function0<ProjectCarryDownListViewModel> {
    public override fun invoke(): ProjectCarryDownListViewModel = ProjectCarryDownListViewModel(activity)
}

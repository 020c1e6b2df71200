/*
 * Creates the project detail view model bound to the given activity, a new one per call.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel

internal class DetailViewModelFactory(private val activity: ProjectDetailActivity) : Function0<ProjectDetailViewModel> {
    public override fun invoke(): ProjectDetailViewModel = ProjectDetailViewModel(activity)
}

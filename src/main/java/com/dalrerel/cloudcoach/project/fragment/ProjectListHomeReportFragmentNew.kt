/*
 * Shows the project list narrowed to the comma-separated ids in ids, newest edits first. Each time
 * the base class asks for the view model, the current ids are copied into it. A newly saved
 * project's id is appended, so it joins the narrowed list.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListHomeReportViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListViewModel

open class ProjectListHomeReportFragmentNew : ProjectListFragment() {
    var ids: String? = null

    fun setProjectIds(projectIds: String?) {
        ids = projectIds
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Sort by edit time, descending; these are set before super.initView runs.
        field = "edittime"
        sort_type = "desc"
        super.initView(view, savedInstanceState)
    }

    override fun getViewModelMethod(): ProjectListViewModel {
        if (viewModel == null) {
            viewModel = ProjectListHomeReportViewModel(this)
        }
        viewModel?.listIds = ids
        return viewModel ?: ProjectListHomeReportViewModel(this)
    }

    override fun onReceiverSaveProjectSuccess(event: Event.OnAddProjectSuccess) {
        // Example: ids "a,b" and event id "c" give "a,b,c"; a null or empty ids gives just "c".
        ids = if (ids.isNullOrEmpty()) event.id else "$ids,${event.id}"
        (viewModel as ProjectListHomeReportViewModel).listIds = ids
        super.onReceiverSaveProjectSuccess(event)
    }
}

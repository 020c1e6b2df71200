/*
 * Narrows the coach list to one project: the id set through setProjectId is added to the request
 * parameters, and both refresh and paging answer with an empty list instead of a request while no
 * id is set.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView

class ProjectCoachListViewModel(baseView: BaseView) : CoachListViewModel(baseView) {
    private var projectId: String? = null

    fun setProjectId(value: String?) {
        projectId = value
    }

    override fun getParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        params.put("token", getToken())
        // Only a null id is left out here; an empty string would still be sent, but refresh and
        // loadData return before any request when the id is empty.
        projectId?.let {
            params.put("project_id", it)
        }
        return params
    }

    override fun refresh() {
        // Without a project there is nothing to request, so show an empty list
        if (projectId.isNullOrEmpty()) {
            (getView() as RefreshListView<Any>).refreshComplete(mutableListOf())
        } else {
            handleRefresh(request())
        }
    }

    override fun loadData(type: Int) {
        // Paging follows the same rule as refresh, so an unset project ends loading with an empty
        // page instead of calling the parent.
        if (projectId.isNullOrEmpty()) {
            (getView() as LoadListView<Any>).loadComplete(mutableListOf())
        } else {
            super.loadData(type)
        }
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    companion object {
        const val LIST_METHOD = "pp.consult.get_project_consult_list"
    }
}

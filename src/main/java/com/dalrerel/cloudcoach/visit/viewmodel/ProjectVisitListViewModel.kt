/*
 * Supplies request parameters for the parent visit list so that it lists one project's visits. It
 * sends the token, a datevale of 0, and a nested searchkeyval map whose project entry is
 * projectId, or an empty string when unset.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ProjectVisitListViewModel(baseView: BaseView) : DetailVisitListViewModel(baseView) {

    var projectId : String? = null

    override fun getParams(): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>()
        params["token"] = token
        params["datevale"] = 0
        val map = mutableMapOf<String, Any>()
        map["project"] = projectId ?: ""
        params["searchkeyval"] = map
        return params
    }
}

/*
 * Points the inherited member picker at the follow-up remind-user method. Its request parameters
 * hold the token plus whichever project, client and contact ids have been set.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel

class ProjectFollowSelectMemberViewModel(baseView: BaseView) : SelectMemberViewModel(baseView) {
    companion object {
        var ADD_REMIND_METHOD = "pp.followup.remind_user_list"
    }
    private var projectId: String? = null
    private var clientId: String? = null
    private var contactId: String? = null

    override fun getMethod(): String {
        return ADD_REMIND_METHOD
    }
    fun setProjectId(projectId: String) {
        this.projectId = projectId
    }
    fun setClientId(clientId: String) {
        this.clientId = clientId
    }
    fun setContactId(contactId: String) {
        this.contactId = contactId
    }
    override fun getParams(): Map<String, Any> {
        // The ids are private, so the setters must run before the parameters are built. Each call
        // builds a new map, and unset ids are omitted.
        val map = hashMapOf<String, Any>()
        map["token"] = token
        projectId?.let { map["pro_id"] = it }
        clientId?.let { map["client_id"] = it }
        contactId?.let { map["contact_id"] = it }
        return map
    }
}

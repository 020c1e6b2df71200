/*
 * Narrows the inherited client project listing to follow-up projects. The two setters store
 * optional filters, getParams adds them to each request, and getMethod swaps the request name. Set
 * the filters before the parameters are built.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

import java.util.HashMap

class ClientFollowProjectViewModel(baseView: BaseView): ClientProjectViewModel(baseView) {
    private var clientID: String?=null
    private var contactId: String?=null

    fun setFollowContactId(contactId: String) {
        this.contactId=contactId
    }

    fun setFollowClientId(id: String?){
        clientID=id
    }

    /**
     * Builds a new map on every call. A null filter leaves its key out rather than sending an
     * empty value, and the token is always included.
     */
    override fun getParams(): MutableMap<String, Any> {
        val params=HashMap<String,Any>()
        if (clientID!=null){
            params["client_id"]= clientID as String
        }
        if (contactId!=null){
            params["contact_id"]= contactId as String
        }
        params["token"]=getToken()
        return params
    }

    override fun getMethod(): String {
        return "pp.followup.project_list"
    }
}

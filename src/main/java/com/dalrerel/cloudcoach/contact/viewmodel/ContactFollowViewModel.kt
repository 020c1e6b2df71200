/*
 * Lists and adds contact follow-ups through FollowViewModel by giving it the contact method names
 * and the request parameters.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel

class ContactFollowViewModel(baseView: BaseView) : FollowViewModel(baseView) {
    companion object{
        const val LIST_METHOD = "pp.followup.contact_followup"
        const val ADD_METHOD = "pp.followup.contact_followup_add"
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getAddMethod(): String {
        return ADD_METHOD
    }

    /**
     * For example, id "12" with a null class_id gives token and id only.
     */
    override fun getParams(): Map<String, Any> {
        var map = HashMap<String, Any>()
        map["token"] = getToken()
        contactId?.let { map.put("id", it) }
        class_id?.let { map.put("class_id", it) }
        return map
    }

    /**
     * getParams reads these fields, so they are stored before load() is called.
     */
    override fun loadData(id: String?, class_id:String?) {
        contactId = id
        this.class_id = class_id
        handleLoad(load())
    }

    /**
     * Same order as loadData, but through request() and handleRefresh.
     */
    override fun refresh(id: String?, class_id:String?) {
        contactId = id
        this.class_id = class_id
        handleRefresh(request())
    }

    private var contactId : String?=null

}

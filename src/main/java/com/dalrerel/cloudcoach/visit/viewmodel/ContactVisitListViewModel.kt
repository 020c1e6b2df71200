/*
 * Limits the inherited visit relation list to one contact by overriding only the request
 * parameters.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ContactVisitListViewModel(baseView: BaseView) : DetailVisitListViewModel(baseView) {

    public var contactId: String? = null


    /**
     * Replaces the parent's parameters: datevale is fixed at 0, and searchkeyval holds contact,
     * which is an empty string while contactId is null.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        params["datevale"] = 0
        val searchkeyval = HashMap<String, Any?>()
        searchkeyval["contact"] = contactId ?: ""
        params["searchkeyval"] = searchkeyval
        return params
    }
}

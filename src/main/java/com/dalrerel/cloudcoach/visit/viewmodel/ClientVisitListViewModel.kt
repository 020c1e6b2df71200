/*
 * Limits the inherited visit relation list to one customer by overriding only the request
 * parameters.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ClientVisitListViewModel(baseView: BaseView) : DetailVisitListViewModel(baseView) {

    public var clientId: String? = null


    /**
     * Replaces the parent's parameters: datevale is fixed at 0, and searchkeyval holds customer,
     * which is an empty string while clientId is null.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        params["datevale"] = 0
        val searchkeyval = HashMap<String, Any?>()
        searchkeyval["customer"] = clientId ?:""
        params["searchkeyval"] = searchkeyval
        return params
    }
}

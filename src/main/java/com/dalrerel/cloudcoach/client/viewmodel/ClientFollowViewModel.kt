/*
 * Loads and refreshes follow-up records for one client. loadData and refresh first store the
 * client id and class_id, then start the inherited load or request path, and getParams reads those
 * stored values when it builds the request.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel

/**
 * 客户跟进记录/联想记录统一处理
 * */
class ClientFollowViewModel(baseView: BaseView) : FollowViewModel(baseView) {
    private var clientId: String? = null;
    companion object {
        var LOAD_METHOD = "pp.followup.client_followup"
    }

    override fun getAddMethod(): String {
        return "pp.followup.client_followup_add"
    }

    /**
     * Only forwards to the superclass property, so the edit method name is whatever
     * FollowViewModel holds.
     */
    override var editMethod: String
        get() = super.editMethod
        set(value) { super.editMethod = value }

    override fun getMethod(): String {
        return LOAD_METHOD
    }

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>();
        map.put("token", token)
        // A null id or class_id is left out of the map rather than sent.
        clientId?.let {
            map.put("id", it)
        }
        class_id?.let {
            map.put("class_id", it)
        }
        return map;
    }

    override fun loadData(id: String?, class_id: String?) {
        // Both fields are assigned before load() runs, because getParams reads them when the
        // request is built.
        this.clientId = id
        this.class_id = class_id
        handleLoad(load())
    }

    override fun refresh(id: String?, class_id: String?) {
        this.clientId = id
        this.class_id = class_id
        handleRefresh(request())
    }
}

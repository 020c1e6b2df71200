/*
 * Reuses ClientWeekListViewModel's request under another method name and adds listIds as
 * client_ids to the parent's parameters when it is set.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ClientListHomeReportViewModelNew(baseView: BaseView) : ClientWeekListViewModel(baseView) {
    companion object {
        var SORTED_CONTENT_METHOD = "pp.clientContact.sorted_content_client_2019_February_change"
    }

    override fun getMethod(): String {
        return SORTED_CONTENT_METHOD
    }

    override fun getParams(): MutableMap<String, Any> {
        // The cast requires the parent's getParams to return a HashMap.
        val map = super.getParams() as HashMap<String, Any>;
        listIds?.let {
            map.put("client_ids", it)
        }
        return map
    }
}

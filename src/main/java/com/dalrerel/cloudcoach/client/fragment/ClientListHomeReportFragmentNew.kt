/*
 * Adapts ClientWeekFragment to load the clients named by a comma-joined id string. The view model
 * is created once and gets the current ids each time getViewModelMethod is called. OnClientRefresh
 * appends each event's item id to the string before the parent class handles the refresh.
 */
package com.dalrerel.cloudcoach.client.fragment

import com.dalrerel.cloudcoach.client.viewmodel.ClientListHomeReportViewModelNew
import com.dalrerel.cloudcoach.client.viewmodel.ClientWeekListViewModel
import com.dalrerel.cloudcoach.comm.model.Event

/**
 * 客户销售统计客户tab列表
 */
class ClientListHomeReportFragmentNew : ClientWeekFragment() {

    private var clientIds: String? = null

    fun setClientIds(clientIds: String?) {
        this.clientIds = clientIds
    }

    /**
     * The view model is created only once, but listIds is reassigned on each call, so changes from
     * setClientIds take effect on the next call.
     */
    override fun getViewModelMethod(): ClientWeekListViewModel? {
        if (clientListViewModel == null) {
            clientListViewModel = ClientListHomeReportViewModelNew(this)
        }
        clientListViewModel?.listIds = clientIds
        return clientListViewModel
    }

    override fun OnClientRefresh(event: Event.OnClientRefresh) {
        if (!event.item?.id.isNullOrEmpty()) {
            // For example, "12" plus an event id "34" gives "12,34", and an empty string gives
            // "34". Ids are not checked for duplicates, so the same event twice gives "12,34,34".
            clientIds = if (clientIds.isNullOrEmpty()) event.item?.id else clientIds + ',' + event.item?.id
            clientListViewModel?.listIds = clientIds
        }
        super.OnClientRefresh(event)
    }


}

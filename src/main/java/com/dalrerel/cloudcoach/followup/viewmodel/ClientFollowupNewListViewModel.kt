/*
 * Adds a client_id filter after the parent's time, first_time and selected filters, so the
 * followup list shows only this client's records.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

class ClientFollowupNewListViewModel(baseView: BaseView) : FollowupListViewModel(baseView) {

    var clientId: String? = null

    override fun getFilterList(): ArrayList<FilterEntity> {
        val filterList = super.getFilterList()
        // A null clientId is sent as an empty value.
        val entity = FilterEntity("client_id", clientId?:"")
        filterList.add(entity)
        return filterList
    }

}

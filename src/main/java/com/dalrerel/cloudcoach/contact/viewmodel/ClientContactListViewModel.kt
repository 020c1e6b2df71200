/*
 * Limits the inherited contact list to one client by supplying a client_id filter.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

class ClientContactListViewModel : ContactListViewModel {

    var clientId: String? = null
    /**
     * clientId is read on every call, so a later change applies to the next call. A null clientId
     * becomes an empty string.
     */
    override fun getFilter_2(): ArrayList<FilterEntity> {
        val list = ArrayList<FilterEntity>()
        list.add(FilterEntity("client_id", clientId ?: ""))
        return list
    }

    constructor(baseView: BaseView) : super(baseView)
}

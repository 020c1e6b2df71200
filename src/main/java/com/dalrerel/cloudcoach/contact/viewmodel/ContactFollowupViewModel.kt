/*
 * Limits the parent follow-up list to one contact by adding a contact_id filter.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel

class ContactFollowupViewModel(baseView: BaseView) : FollowupListViewModel(baseView) {

    /**
     * Set this before the list loads, because its value is sent as the contact_id filter.
     */
    var id = ""

    /**
     * Appends the contact_id filter to the parent's list.
     */
    override fun getFilterList(): ArrayList<FilterEntity> {
        val list = super.getFilterList()
        val entity = FilterEntity("contact_id", id)
        list?.add(entity)
        return list
    }

}

/*
 * Reuses the contact selection screen from SelectClientContactActivity and provides its adapter
 * and view model. Each is created on first request and stored in the inherited field.
 */
package com.dalrerel.cloudcoach.client.activity

import com.dalrerel.cloudcoach.contact.activity.SelectClientContactActivity
import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel

class ClientDetailSelectAddContactActivity : SelectClientContactActivity() {
    override fun getCurrAdapter(): SelectContactAdapter {
        if(adapter == null){
            adapter = SelectContactAdapter(this)
        }
        // If the field still reads null, a new adapter is returned without being stored.
        return adapter?: SelectContactAdapter(this)
    }
    override fun getViewModel(): SelectContactListViewModel {
        if(contactListViewModel == null){
            contactListViewModel = SelectContactListViewModel(this)
        }
        return contactListViewModel?: SelectContactListViewModel(this)
    }
}

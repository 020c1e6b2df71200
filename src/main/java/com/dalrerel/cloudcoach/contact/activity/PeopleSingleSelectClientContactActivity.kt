/*
 * Single-select variant of client contact selection. It supplies a SingleSelectContactAdapter and
 * a SelectClientContactPeopleViewModel. It also reads the person, people-add and project ids from
 * the launching intent.
 */
package com.dalrerel.cloudcoach.contact.activity

import com.dalrerel.cloudcoach.contact.adapter.SelectContactAdapter
import com.dalrerel.cloudcoach.contact.adapter.SingleSelectContactAdapter
import com.dalrerel.cloudcoach.contact.viewmodel.SelectClientContactPeopleViewModel
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.utils.Constants

class PeopleSingleSelectClientContactActivity : SelectClientContactActivity() {

    /**
     * The adapter is created once and reused on later calls.
     */
    override fun getCurrAdapter(): SelectContactAdapter {
        if (adapter == null) {
            adapter = SingleSelectContactAdapter(this)
        }
        return adapter ?: SingleSelectContactAdapter(this)
    }

    /**
     * The view model is created once, but the three ids are pushed on every call, so getData must
     * already have run for them to be non-null.
     */
    override fun getViewModel(): SelectContactListViewModel {
        if (contactListViewModel == null) {
            contactListViewModel = SelectClientContactPeopleViewModel(this)
        }
        (contactListViewModel as SelectClientContactPeopleViewModel).setClientId(clientId)
        (contactListViewModel as SelectClientContactPeopleViewModel).setPeopleId(peopleAddId)
        (contactListViewModel as SelectClientContactPeopleViewModel).setProjectId(projectId)
        return contactListViewModel ?: SelectClientContactPeopleViewModel(this)
    }


    /**
     * Reads the ids after the parent's getData. The ID extra goes to peopleId, while PEOPLE_ID
     * goes to peopleAddId; any missing extra gives null.
     */
    override fun getData() {
        super.getData()
        val extras = intent.extras
        peopleId = extras?.getString(Constants.ID)
        peopleAddId = extras?.getString(Constants.PEOPLE_ID)
        projectId = extras?.getString(Constants.PROJECT_ID)
    }
}

/*
 * Reuses the project member picker for contacts: getData reads the contact id from the intent, and
 * getSelectViewModel swaps in a contact view model that carries that id.
 */
package com.dalrerel.cloudcoach.contact.activity

import com.dalrerel.cloudcoach.contact.viewmodel.ContactFollowSelectMemberViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectMemberActivity
import com.dalrerel.cloudcoach.utils.Constants

/**
 *  功能:联系人加入跟踪成员
 */
class ContactFollowSelectMemberActivity : ProjectFollowSelectMemberActivity() {

    /**
     * When id is null, the view model is created without an id.
     */
    override fun getSelectViewModel() {
        viewModel = ContactFollowSelectMemberViewModel(this)
        val contactId = this.id
        if (contactId != null) {
            (viewModel as ContactFollowSelectMemberViewModel).setId(contactId)
        }
    }

    override fun getData() {
        super.getData()
        val bundle = this.intent.extras
        if (bundle != null) {
            // Defaults to "0" when the key is missing; without extras, id is left unchanged.
            id = bundle.getString(Constants.CONTACT_ID, "0")
        }

    }
}

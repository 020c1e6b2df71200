/*
 * Follow-up list for a contact, built on the project follow-up screen: it lazily creates one
 * contact view model and points the list at the contact id with record type 3.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.contact.viewmodel.ContactFollowMessageViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewMessageModel
import com.dalrerel.cloudcoach.utils.Constants

/**
 * 功能:跟进事项
 */
class ContactFollowupMessageActivity: ProjectFollowUpMessageListActivity() {
    /**
     * Created on the first call and reused on every later call.
     */
    override fun getViewModel(): FollowViewMessageModel {
        if(messageViewModel == null){
            messageViewModel = ContactFollowMessageViewModel(this)
        }
        return messageViewModel!!
    }

    override fun getData(bundle: Bundle?) {
        // Without a bundle, relationId and recordType keep their previous values.
        bundle?: return
        relationId = bundle.getString(Constants.CONTACT_ID)
        recordType = 3
    }
}

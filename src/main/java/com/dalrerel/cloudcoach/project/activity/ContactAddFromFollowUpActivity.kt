/*
 * Adds a project link to the client-detail contact form: getData reads the client and project ids
 * from the extras, getContactData puts project_id into the submitted map, and a successful save
 * closes the screen and posts a follow-up contact refresh event.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.activity.ContactAddFromClientDetailActivity
import com.dalrerel.cloudcoach.utils.Constants
import org.greenrobot.eventbus.EventBus

open class ContactAddFromFollowUpActivity:ContactAddFromClientDetailActivity() {
    var projectId: String? = null
    override fun getContactData(): HashMap<String, Any> {
        val contactData = super.getContactData()
        if(projectId != null && contactData != null){
            contactData["project_id"] = projectId!!
        }
        return contactData
    }
    override fun getData() {
        super.getData()
        if(intent.extras != null){
            this.savedClientId = intent.extras?.getString(Constants.CLIENT_ID, "")
            // A missing PROJECT_ID gives an empty string rather than null, so getContactData still
            // adds project_id, with an empty value.
            this.projectId = intent.extras!!.getString(Constants.PROJECT_ID, "")
            this.project_id = projectId
        }
    }

    override fun saveContactSuccess(id: String?) {
        finish()
        EventBus.getDefault().post(Event.OnFollowUpContactRefresh())
    }
}

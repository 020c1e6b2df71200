/*
 * Callbacks for saving a contact: a nullable list of contacts to merge, the saved id, or a failure
 * message.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactDetail

interface ContactEditView :BaseView {

    fun onNeedMerge(list: java.util.ArrayList<ContactDetail>?)

    fun onSaveContactSuccess(id: String?)

    fun onSaveContactFail(t: String?)
}

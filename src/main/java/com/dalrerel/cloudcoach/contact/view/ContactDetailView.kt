/*
 * Delivers loaded contact detail, possibly null, or a load failure message.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactDetail

interface ContactDetailView: BaseView {
    fun onLoadEnd(t: ContactDetail?)
    fun onLoadFail(t: String?)

}

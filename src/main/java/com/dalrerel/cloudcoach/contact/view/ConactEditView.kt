/*
 * Edit-flow callbacks: a newly selected item, existing contacts to merge with, save success with
 * an id, or save failure with a message.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.model.ContactSelectedItem

interface ConactEditView : BaseView {

    fun onSelectNewSuccess(t: ContactSelectedItem)

    fun onNeedMerge(list: java.util.ArrayList<ContactDetail>)
    fun onSaveSuccess(id: String?)
    fun onSaveFail(t: String?)
}

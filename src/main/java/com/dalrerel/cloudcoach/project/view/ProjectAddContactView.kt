/*
 * Delivers a list of contacts after a successful check, or a failure message, when contacts are
 * added to a project.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

interface ProjectAddContactView : BaseView {
    fun onCheckSuccess(list: ArrayList<ContactItemBean>?)
    fun onCheckFail(t: String?)
}

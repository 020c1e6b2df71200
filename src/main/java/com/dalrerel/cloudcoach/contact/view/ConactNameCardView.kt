/*
 * Reports name card save success, or failure with a message.
 */
package com.dalrerel.cloudcoach.contact.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ConactNameCardView : BaseView {
    fun onSaveSuccess()
    fun onSaveFail(t: String?)
}

/*
 * Callbacks that report whether an invited join completed or failed, with a message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface PhoneBookView : BaseView {

    fun onInvitedJoinComplete()

    fun onInvitedJoinFail(t: String?)
}

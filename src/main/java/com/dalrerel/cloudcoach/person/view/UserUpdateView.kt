/*
 * Callbacks that report whether a modification succeeded or failed, with a message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface UserUpdateView : BaseView {

    fun onModifySuccess()

    fun onModifyFail(t: String?)

}

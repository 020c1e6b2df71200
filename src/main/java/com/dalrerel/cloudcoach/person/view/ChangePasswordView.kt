/*
 * Callbacks that report whether a password change succeeded or failed, with a message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ChangePasswordView : BaseView{

    fun onSuccess()

    fun onFail(msg: String?)
}

/*
 * Callbacks that report login success with untyped data, login failure, and a
 * manager-configuration event.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface PersonCenterView : BaseView {

    fun onLoginSuccess(data: Any?)

    fun onLoginFail(t: String?)

    fun onManagerLoginConfiguration()
}

/*
 * Callbacks through which LoginViewModel reports each login outcome to the screen, or hands over
 * the organisation list for the user to pick from.
 */
package com.dalrerel.cloudcoach.login.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.OrgData

interface LoginView : BaseView{

    fun onLoginSuccess(data: Any?)
    fun onNormalFirstLogin()
    fun onManagerFirstLogin()
    fun onManagerLoginConfiguration()
    fun onLoginFail(msg: String?)
    fun onSelectOrg(list: List<OrgData>?)
}

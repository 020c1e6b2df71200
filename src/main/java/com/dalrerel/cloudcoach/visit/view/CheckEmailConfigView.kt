/*
 * Receives the outcome of checking email settings: the config entity on success, a message
 * otherwise.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity

interface CheckEmailConfigView:BaseView{
    fun onCheckSuccess(t: VisitEmailConfigEntity?)
    fun onCheckFail(msg:String?)
}

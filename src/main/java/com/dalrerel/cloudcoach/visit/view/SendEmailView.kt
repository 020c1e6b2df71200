/*
 * Receives the result text of sending an email, or the failure message.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SendEmailView:BaseView{

    fun onSendSuccess(t:String?)
    fun onSendFail(msg:String?)
}

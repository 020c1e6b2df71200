/*
 * Receives the loaded email configuration, or a failure message when loading fails.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitEmailConfigEntity

interface EmailConfigView:BaseView{
    fun onLoadSuccess(t:VisitEmailConfigEntity?)
    fun onLoadFail(msg:String?)

}

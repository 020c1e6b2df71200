/*
 * Delivers the selected way type as a string, or a failure message.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ResSelectWayView:BaseView{

    fun onWayType(type:String?)
    fun onWayFail(msg:String?)
}

/*
 * Passes the result of the resource-selection-way request to its view: the returned string goes to
 * onWayType and an error message goes to onWayFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.view.ResSelectWayView

class BaseInfoLoadResIsSelectSubscriber(private val view: ResSelectWayView) : RxSubscriber<String>() {

    override fun _onNext(t: String?) {
        view.onWayType(t)
    }

    override fun _onError(msg: String?) {
        view.onWayFail(msg)
    }
}

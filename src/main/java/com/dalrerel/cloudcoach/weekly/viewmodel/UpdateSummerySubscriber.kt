/*
 * Used by updateSummery: the response, re-serialized as JSON text, goes to the AddView's
 * onAddSuccess, and an error message goes to onAddFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber

class UpdateSummerySubscriber(private val view: AddView) : RxSubscriber<String>() {
    override fun _onNext(t: String?) {
        view.onAddSuccess(t)
    }

    override fun _onError(msg: String?) {
        view.onAddFail(msg)
    }

}

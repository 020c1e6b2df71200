/*
 * Used by deleteSummery: the response, re-serialized as JSON text, goes to onDelSuccess, and an
 * error message goes to onDelFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber

class DeleteSummerySubscriber(private val view: DelView) : RxSubscriber<String>() {
    override fun _onNext(t: String?) {
        view.onDelSuccess(t)
    }

    override fun _onError(msg: String?) {
        view.onDelFail(msg)
    }


}

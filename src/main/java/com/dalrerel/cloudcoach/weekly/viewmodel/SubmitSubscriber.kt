/*
 * Used by WeekSummeryDetailViewModel.submit: the emitted string is ignored and only triggers
 * refreshOperationSucess, while an error message goes to refreshOperationFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber

class SubmitSubscriber(private val view: RefreshOperationView) : RxSubscriber<String>() {
    override fun _onNext(t: String?) {
        view.refreshOperationSucess()
    }

    override fun _onError(msg: String?) {
        view.refreshOperationFail(msg)
    }

}

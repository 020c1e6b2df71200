/*
 * Forwards the marker string emitted after both risk filter lists load to the view's
 * refreshComplete, and any error message to refreshFail.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber

class RiskFilterSubscriber(private val view: RefreshItemView<String>) : RxSubscriber<String>() {

    override fun _onNext(t: String) {
        view.refreshComplete(t)
    }

    override fun _onError(msg: String?) {
        view.refreshFail(msg)
    }
}

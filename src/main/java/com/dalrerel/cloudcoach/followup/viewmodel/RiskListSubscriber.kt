/*
 * Delivers the parsed follow-up risk ranking list to the view's refreshComplete, and any error
 * message from the request chain to its refreshFail.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.followup.model.FollowupRiskEntity

class RiskListSubscriber(private val view: RefreshListView<FollowupRiskEntity>) :
        RxSubscriber<List<FollowupRiskEntity>>() {

    override fun _onNext(t: List<FollowupRiskEntity>) {
        view.refreshComplete(t)
    }

    override fun _onError(msg: String?) {
        view.refreshFail(msg)
    }
}

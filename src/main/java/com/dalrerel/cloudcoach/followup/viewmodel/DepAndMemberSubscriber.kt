/*
 * Passes the department and member list loaded for the ranking filter to the view's loadComplete,
 * and any error message to its loadFail.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.followup.model.RankingFilterEntity

class DepAndMemberSubscriber(private val view: LoadListView<RankingFilterEntity>) :
        RxSubscriber<List<RankingFilterEntity>>() {

    override fun _onNext(t: List<RankingFilterEntity>) {
        view.loadComplete(t)
    }

    override fun _onError(msg: String?) {
        view.loadFail(msg)
    }
}

/*
 * Delivers refreshed visit relations to a RefreshItemView: the parsed RelationVisitEntity goes to
 * refreshComplete and an error message goes to refreshFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.model.RelationVisitEntity

class DetailVisitListRefreshSubscriber(private val view: RefreshItemView<RelationVisitEntity>) : RxSubscriber<RelationVisitEntity>() {

    override fun _onNext(t: RelationVisitEntity?) {
        view.refreshComplete(t)
    }

    override fun _onError(msg: String?) {
        view.refreshFail(msg)
    }
}

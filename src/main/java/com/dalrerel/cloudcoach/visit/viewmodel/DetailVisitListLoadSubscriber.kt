/*
 * Delivers loaded visit relations to a LoadItemView: the parsed RelationVisitEntity goes to
 * loadComplete and an error message goes to loadFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.model.RelationVisitEntity

class DetailVisitListLoadSubscriber(private val view: LoadItemView<RelationVisitEntity>) : RxSubscriber<RelationVisitEntity>() {

    override fun _onNext(t: RelationVisitEntity?) {
        view.loadComplete(t)
    }

    override fun _onError(msg: String?) {
        view.loadFail(msg)
    }
}

/*
 * Used by loadData: the nullable SummeryDetailEntity parsed from the response is passed unchanged
 * to loadComplete, and an error message is passed to loadFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.weekly.entity.SummeryDetailEntity

class LoadDataSubscriber(private val view: LoadItemView<SummeryDetailEntity>) :
    RxSubscriber<SummeryDetailEntity>() {
    override fun _onNext(t: SummeryDetailEntity?) {
        view.loadComplete(t)
    }

    override fun _onError(msg: String?) {
        view.loadFail(msg)
    }

}

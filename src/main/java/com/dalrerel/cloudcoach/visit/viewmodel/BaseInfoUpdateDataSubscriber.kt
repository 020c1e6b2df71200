/*
 * Finishes an update-visit request. Success passes the id to the SaveView and posts only the
 * funnel refresh event, where the add path also posts task and weekly refreshes. Errors go to
 * onSaveFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.view.SaveView
import org.greenrobot.eventbus.EventBus

class BaseInfoUpdateDataSubscriber(private val view: SaveView) : RxSubscriber<String>() {

    override fun _onNext(t: String?) {
        view.onSaveSuccess(t)
        EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
    }

    override fun _onError(msg: String?) {
        view.onSaveFail(msg)
    }
}

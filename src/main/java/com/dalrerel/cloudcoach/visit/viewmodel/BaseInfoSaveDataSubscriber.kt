/*
 * Finishes a create-visit request. On success it gives the new visit id to the SaveView and then
 * posts three EventBus events so other screens can refresh. On error it passes on only the
 * message.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.view.SaveView
import org.greenrobot.eventbus.EventBus

class BaseInfoSaveDataSubscriber(private val view: SaveView) : RxSubscriber<String>() {

    override fun _onNext(t: String?) {
        view.onSaveSuccess(t)
        // These posts come after onSaveSuccess and after the OnAddVisitSuccess event that
        // BaseInfoViewModel.saveData already posted.
        EventBus.getDefault().post(Event.OnTaskToVisitSuccess())
        EventBus.getDefault().post(Event.OnRefreshWeeklyList())
        EventBus.getDefault().post(Event.OnPrijectFunnelRefresh())
    }

    override fun _onError(msg: String?) {
        view.onSaveFail(msg)
    }
}

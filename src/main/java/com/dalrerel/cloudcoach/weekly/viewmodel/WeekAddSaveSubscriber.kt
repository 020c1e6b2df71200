/*
 * When a save succeeds, posts two EventBus events so the task-detail and weekly-list screens
 * refresh, then passes the response string to the SaveView; on failure it calls onSaveFail.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.weekly.view.SaveView

import org.greenrobot.eventbus.EventBus

class WeekAddSaveSubscriber(var view: SaveView) : RxSubscriber<String>() {

    override fun _onNext(t: String?) {

        EventBus.getDefault()?.post(Event.OnTaksDetailRefresh())

        EventBus.getDefault()?.post(Event.OnRefreshWeeklyList())

        view.run {

            onSaveSuccess(t)

        }

    }

    override fun _onError(msg: String) {
        view.run {
            onSaveFail(msg)
        }
    }
}

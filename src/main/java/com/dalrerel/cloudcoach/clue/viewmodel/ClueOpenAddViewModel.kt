/*
 * Saves a clue with a single post and, on success, broadcasts a clue refresh event before
 * reporting the result to the SaveView.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.view.SaveView

import org.greenrobot.eventbus.EventBus

class ClueOpenAddViewModel(baseView: BaseView) : ViewModel(baseView) {


    companion object {
        const val SAVE_METHOD = "pp.clue.addupdate_gonghai_clue"
    }


    fun save(data: HashMap<String, Any>) {
        // The token is written into the caller's own map, so that map still holds it after the
        // call.
        data["token"] = token
        val saveView = baseView as SaveView
        doPost(
            method = SAVE_METHOD,
            param = JSONExtension.toJSONString(data)
        )?.map {

            // The response is turned into a JSON string for onSaveSuccess.
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                // The event is posted on the default EventBus before the view is told; a failed
                // save posts no event.
                EventBus.getDefault().post(Event.OnClueRefresh())
                saveView.onSaveSuccess(t)
            }

            override fun _onError(msg: String) {
                saveView.onSaveFail(msg)
            }
        })

    }
}

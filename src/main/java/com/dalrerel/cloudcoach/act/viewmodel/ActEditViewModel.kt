/*
 * Saves an activity. save adds the token to the caller's map, posts it as EDIT_METHOD and turns
 * the response into a JSON string for AddView.onAddSuccess. After success it posts list and detail
 * refresh events over EventBus.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import org.greenrobot.eventbus.EventBus

class ActEditViewModel(baseView: BaseView)  : ViewModel(baseView) {

    fun save(data: HashMap<String, Any>?) {
        // The token is written into the caller's own map, and only when the map is not null.
        data?.let {
            it["token"] = token
        }
        val view = baseView as AddView
        doPost(EDIT_METHOD, JSONExtension.toJSONString(data))?.map {
            // The response is passed on as its JSON string, not as a parsed object.
            JSONExtension.toJSONString(it).let {
                Log.d("**", it)
                it
            }
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String) {
                view.onAddSuccess(t)
                // Both events are posted, so list screens and the open detail screen reload after
                // a save.
                EventBus.getDefault().post(Event.OnActListRefresh())
                EventBus.getDefault().post(Event.OnActDetailRefresh())
            }

            override fun _onError(msg: String) {
                view.onAddFail(msg)
            }
        })
    }

    companion object{
        const val EDIT_METHOD = "pp.activity.saveActivity"
    }

}

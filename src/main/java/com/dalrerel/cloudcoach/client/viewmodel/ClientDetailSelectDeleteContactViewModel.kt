/*
 * Sends a batch contact-deletion request and reports the result to the attached view.
 * delClientContact builds the request map and posts it under METHOD. It turns the response back
 * into a JSON string. On success it posts a client-detail refresh event and then notifies the
 * DelView; on error it only notifies the view.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.contact.viewmodel.SelectContactListViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ClientDetailSelectDeleteContactViewModel(baseView: BaseView) :
    SelectContactListViewModel(baseView) {
    fun delClientContact(client_id:String?,contact_ids: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        // When contact_ids is null the ids entry is left out entirely, so the request carries only
        // the token.
        if(contact_ids!=null) {
            params["ids"] = contact_ids
        }
        // The cast runs before the request is sent and throws ClassCastException if the view
        // returned by getView() is not a DelView.
        val delView = getView() as DelView
        val observable =doPost(METHOD, JSONExtension.toJSONString(params))
            ?.flatMap {
                Log.d("*************", JSONExtension.toJSONString(it),)
                Observable.just(
                    JSONExtension.toJSONString(it),
                )
            }
        observable?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(data: String ) {
                // The refresh event is posted before the view is told, the reverse of the order
                // used by ClientEditViewModel.save.
                EventBus.getDefault().post(Event.OnClientDetailRefresh())
                delView.onDelSuccess(data)
            }

            override fun _onError(e: String) {
                delView.onDelFail(e)
            }
        })

    }

    companion object {
        var METHOD = "pp.contact.batch_del"
    }

}

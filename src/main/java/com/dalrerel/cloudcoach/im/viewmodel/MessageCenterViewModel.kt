/*
 * Fetches per-project message counts and broadcasts them over EventBus. loadMessageCount posts the
 * stored access token as JSON and converts the response data into MessageCenterBean objects on a
 * background thread. On the main thread it then either posts a refresh event with that list or
 * shows the error text.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.MessageCenterBean
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class MessageCenterViewModel(context: Context) : ViewModel(context) {

    companion object {
        /**
         * Interface name passed as the first argument to the post call.
         */
        var MESSAGE_COUNT: String = "pp.appcomminterface.getporjectmessagecount"
    }

    fun loadMessageCount(){
        val params: MutableMap<String, String> = HashMap()
        var token: String = ""
        // A missing preference or a null token leaves the token as an empty string, which is still
        // sent.
        Im.getInstance().preference?.let {
            token = it.accessToken ?: ""
        }
        params["token"] = token
        val jsonParam = JSONExtension.toJSONString(params)
        Im.getInstance().retrofitModule!!.post(MESSAGE_COUNT, jsonParam)
            .map { it ->
                val dataJson = JSONExtension.toJSONString(it.data)
                JSONExtension.parseArray(dataJson, MessageCenterBean::class.java)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<MessageCenterBean> > {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: List<MessageCenterBean>) {
                    hideProcess()
                    // The list is handed to subscribers through a refresh event rather than
                    // returned to the caller.
                    EventBus.getDefault().post(Event.refreshMessageCenterList(t as ArrayList<MessageCenterBean>))
                }

                override fun onError(e: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context, e.message)
                }

                override fun onComplete() {}
        })
    }
}

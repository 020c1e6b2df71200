/*
 * Loads the current user's follow-up messages without a dialog and passes the converted list to a
 * FollowUpMessageView. Subclasses can send the same flow to another endpoint, or with another
 * body, by overriding getMethod and getParams.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowMessageItem
import com.dalrerel.cloudcoach.project.view.FollowUpMessageView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

open class FollowViewMessageModel(baseView: BaseView): ViewModel(baseView) {
    open fun getParams() = hashMapOf<String,Any?>().also {
        it.put("token",getToken())
        // A null id is sent as an empty string, not left out.
        it.put("id",id?:"")
    }
    private var id:String? = null

    open fun getMethod():String{
        return LIST_METHOD
    }

    fun loadMessageList(id:String? = null){
        // The id is stored first because getParams, called on the next lines, reads this field and
        // not the argument.
        this.id = id
        val view =this.view as FollowUpMessageView
         val observable = this.doPostNoDialog(getMethod(),JSONExtension.toJSONString(getParams()))
         observable?.flatMap {
             val list = JSONExtension.parseArray(JSONExtension.toJSONString(it),FollowMessageItem::class.java)
             // Each parsed item is converted before the list is emitted; a null parse result skips
             // this step.
             list?.forEach {
                 it.convert()
             }
            Observable.just(list)
         }?.subscribe(object : RxSubscriber<List<FollowMessageItem>>(){
             override fun _onNext(item: List<FollowMessageItem>) {
                 // Each successful load posts OnViewFollowMessage on the default EventBus before
                 // the view gets the list.
                 EventBus.getDefault().post(Event.OnViewFollowMessage())
                 view.onLoadSuccess(item)
             }
             override fun _onError(msg: String) {
                 view.onLoadFail(msg)
             }
         })
    }

    companion object {
        var LIST_METHOD = "pp.followup.my_follow_message"
    }
}

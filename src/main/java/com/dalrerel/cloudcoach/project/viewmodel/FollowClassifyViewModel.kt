/*
 * Sends list, add and delete requests for follow-up categories through the inherited doPost call
 * and hands each result to the view, which must implement the view interface that method casts to.
 * Every request body is a JSON map holding the token plus one optional key, which is left out when
 * its argument is null. Each response is turned back into JSON text and then either parsed into
 * FollowClassifyEntity objects or passed on as a string. A successful add is also posted on the
 * default EventBus.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.project.view.FollowUpAddClassifyView
import com.dalrerel.cloudcoach.project.view.FollowUpSelectClassifyView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import com.dalrerel.cloudcoach.comm.model.Event

open class FollowClassifyViewModel(baseView: BaseView):ViewModel(baseView) {

    open fun loadFollowClassify(fo_id:String? = null){
        // The cast runs before any request is sent, so calling this from a view that does not
        // implement FollowUpSelectClassifyView throws ClassCastException.
        val view = this.view as FollowUpSelectClassifyView
        val map = hashMapOf<String,Any?>()
        map.put("token",getToken())
        fo_id?.let {
            map.put("fo_id",it)
        }
        val observable = this.doPost(LIST_METHOD,JSONExtension.toJSONString(map))
        // If doPost returns null, the safe calls skip the whole chain and neither callback fires.
        observable?.flatMap { Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it),FollowClassifyEntity::class.java)) }?.subscribe(object : RxSubscriber<List<FollowClassifyEntity>>(){
            override fun _onNext(t: List<FollowClassifyEntity>) {
                view.onClassifySelectSuccess(t as ArrayList<FollowClassifyEntity>)
            }
            override fun _onError(msg: String) {
                view.onClassifySelectFail(msg)
            }
        })
    }

    open fun addFollowClassify(classifyName:String? = null){
        val view = this.view as FollowUpAddClassifyView
        val map = hashMapOf<String,Any?>()
        map.put("token",getToken())
        classifyName?.let {
            map.put("name",it)
        }
        val observable = this.doPost(ADD_METHOD,JSONExtension.toJSONString(map))
        observable?.flatMap { Observable.just(JSONExtension.toJSONString(it)) }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String) {
                // The event is posted before this view is notified, so other subscribers on the
                // default bus also learn that a category was added.
                EventBus.getDefault().post(Event.OnFollowClassifyAddSuccess())
                view.onClassifyAddSuccess(t)
            }
            override fun _onError(msg: String) {
                view.onClassifyAddtFail(msg)
            }
        })
    }

    open fun delFollowClassify(classIds:String? = null){
        val map = hashMapOf<String,Any?>()
        map.put("token",getToken())
        classIds?.let {
            // The ids go as one string under class_id; a null argument sends only the token.
            map.put("class_id",it)
        }
        val view = this.view as FollowUpSelectClassifyView
        val observable = this.doPost(DELETE_METHOD,JSONExtension.toJSONString(map))
        observable?.flatMap { Observable.just(JSONExtension.toJSONString(it)) }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String) {
                view.onClassifyDelSuccess(t)
            }
            override fun _onError(msg: String) {
                view.onClassifyDelFail(msg)
            }
        })
    }

    companion object {
        const val LIST_METHOD = "pp.followup.followup_class_list"
        const val ADD_METHOD = "pp.followup.add_followup_class"
        const val DELETE_METHOD = "pp.followup.class_del"
    }
}

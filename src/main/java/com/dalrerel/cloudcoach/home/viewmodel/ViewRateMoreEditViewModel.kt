/*
 * Loads and saves rate edit data for either a department or a single user, and reports each result
 * to the attached ViewRateDetaiEditlView. Each request body carries the caller's token and is
 * posted with doPostNoDialog. Load calls map the response to a RateDetailEditItem. Save calls
 * discard the response and only signal success or failure. If doPostNoDialog returns null, the
 * safe calls skip the subscription, so the view gets no callback at all.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.view.ViewRateDetaiEditlView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.RateDetailEditItem

import io.reactivex.rxjava3.core.Observable

class ViewRateMoreEditViewModel(baseView: BaseView): ViewModel(baseView) {
    fun loadDepData(id: String) {
        // The cast throws ClassCastException unless the attached view implements
        // ViewRateDetaiEditlView, and every method here relies on the same cast.
        val view = getView() as ViewRateDetaiEditlView
        this.doPostNoDialog(VIEW_RATE_DEP_FIND, JSONExtension.toJSONString(HashMap<String, Any?>().apply {
            this["token"] = getToken()
            this["dep_id"] = id
        }))?.flatMap {
            // The emitted value is written back to JSON text and then parsed as
            // RateDetailEditItem, so its fields are matched by name whatever object type
            // doPostNoDialog emits.
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), RateDetailEditItem::class.java))
        }?.subscribe(object : RxSubscriber<RateDetailEditItem>(){
            override fun _onNext(t: RateDetailEditItem?) {
                view.onSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    fun loadUserData(id: String) {
        val view = getView() as ViewRateDetaiEditlView
        this.doPostNoDialog(VIEW_RATE_ONESELF_FIND, JSONExtension.toJSONString(HashMap<String, Any?>().apply {
            this["token"] = getToken()
            // This works like loadDepData, except that it sends the id under "userid" to the
            // oneself method.
            this["userid"] = id
        }))?.flatMap {
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), RateDetailEditItem::class.java))
        }?.subscribe(object : RxSubscriber<RateDetailEditItem>(){
            override fun _onNext(t: RateDetailEditItem?) {
                view.onSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    fun saveDepData(data: HashMap<String,Any?>) {
        val view = getView() as ViewRateDetaiEditlView
        // also writes the token into the caller's own map, so that map is changed and any "token"
        // entry already in it is overwritten.
        this.doPostNoDialog(VIEW_RATE_DEP_SAVE, JSONExtension.toJSONString(data.also {
            it["token"] = getToken()
        }))?.flatMap {
            // The payload is stringified only so the stream has a value to emit; onSaveSuccess
            // receives nothing from it.
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onSaveSuccess()
            }

            override fun _onError(msg: String?) {
                view.onSaveFail(msg)
            }
        })
    }

    fun saveUserData(data: HashMap<String,Any?>) {
        val view = getView() as ViewRateDetaiEditlView
        this.doPostNoDialog(VIEW_RATE_ONESELF_SAVE, JSONExtension.toJSONString(data.also {
            it["token"] = getToken()
        }))?.flatMap {
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onSaveSuccess()
            }

            override fun _onError(msg: String?) {
                view.onSaveFail(msg)
            }
        })
    }

    /**
     * These are the method names passed as the first argument of doPostNoDialog. They are declared
     * var, so reassigning one changes every later request.
     */
    companion object {
        var VIEW_RATE_DEP_FIND = "pp.index.target_dep_find"
        var VIEW_RATE_DEP_SAVE = "pp.index.target_dep_save"
        var VIEW_RATE_ONESELF_FIND = "pp.index.target_oneself_find"
        var VIEW_RATE_ONESELF_SAVE = "pp.index.target_oneself_save"
    }
}

/*
 * Backs a screen that lists and manages custom clue groups. The CacheViewModel overrides name the
 * list endpoint, send only the token, and parse the response text into a list of ClueGroupItem.
 * handleLoad and handleRefresh pass that list to the view, which must implement LoadGroupView and
 * RefreshGroupView. editClueGroup, addClueGroup and delClueGroup each post their own JSON body and
 * report to the view cast to EditGroupView or DelGroupView. On success they post
 * Event.OnClueManageEdit to the default EventBus so other subscribers can reload.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueGroupItem
import com.dalrerel.cloudcoach.clue.view.DelGroupView
import com.dalrerel.cloudcoach.clue.view.EditGroupView
import com.dalrerel.cloudcoach.clue.view.LoadGroupView
import com.dalrerel.cloudcoach.clue.view.RefreshGroupView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ClueGroupManageViewModel : CacheViewModel {

    companion object {

        /**
         * Endpoint returned by getMethod for both loading and refreshing the group list.
         */
        const val GROUP_METHOD = "pp.clue.group_lists"

        const val ADD_GROUP_METHOD = "pp.clue.add_custom_group"

        const val EDIT_GROUP_METHOD = "pp.clue.edit_custom_group"

        const val DEL_GROUP_METHOD = "pp.clue.del_custom_group"

    }

    constructor(baseView: BaseView) : super(baseView)

    /**
     * The cast checks only that the value is a List; element types are not checked at runtime. A
     * null observable means nothing is subscribed and the view gets no callback.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val loadView = getView() as LoadGroupView
        observable?.flatMap {
            return@flatMap Observable.just(it as List<ClueGroupItem>)
        }?.subscribe(object : RxSubscriber<List<ClueGroupItem>>() {
            override fun _onNext(t: List<ClueGroupItem>) {
                loadView.loadComplete(t)
            }

            override fun _onError(msg: String) {
                loadView.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView = getView() as RefreshGroupView
        observable?.flatMap {
            return@flatMap Observable.just(it as List<ClueGroupItem>)
        }?.subscribe(object : RxSubscriber<List<ClueGroupItem>>() {
            override fun _onNext(t: List<ClueGroupItem>) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                refreshView.refreshFail(msg)
            }
        })
    }

    override fun getMethod(): String {
        return GROUP_METHOD
    }

    /**
     * Throws if getToken returns null, because of the non-null assertion; the same holds for every
     * post method below.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        return params
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseArray(data, ClueGroupItem::class.java))
    }

    /**
     * A null id or name is sent as an empty string rather than left out, e.g. editClueGroup(null,
     * "A") posts id "" and new_name "A".
     */
    fun editClueGroup(id: String?, newName: String?) {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        params["id"] = id ?: ""
        params["new_name"] = newName ?: ""
        val editView = baseView as EditGroupView
        doPost(
            EDIT_GROUP_METHOD, JSONExtension.toJSONString(params)
        )?.map {
            return@map JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                editView.onEditSuccess()
                // Tells other EventBus subscribers that the group list changed; add and delete
                // post the same event.
                EventBus.getDefault().post(Event.OnClueManageEdit())
            }

            override fun _onError(msg: String) {
                editView.onEditFail(msg)
            }
        })
    }

    fun addClueGroup(name: String?) {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        params["name"] = name ?: ""
        val editView = baseView as EditGroupView
        doPost(
            ADD_GROUP_METHOD, JSONExtension.toJSONString(params)
        )?.map {
            return@map JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                editView.onEditSuccess()
                EventBus.getDefault().post(Event.OnClueManageEdit())
            }

            override fun _onError(msg: String) {
                editView.onEditFail(msg)
            }
        })
    }

    fun delClueGroup(id: String?) {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        params["id"] = id ?: ""
        // The view passed to the constructor must implement DelGroupView, otherwise this cast
        // throws before any request is made.
        val delView = baseView as DelGroupView
        doPost(
            DEL_GROUP_METHOD, JSONExtension.toJSONString(params)
        )?.map {
            return@map JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                delView.onDelSuccess()
                EventBus.getDefault().post(Event.OnClueManageEdit())
            }

            override fun _onError(msg: String) {
                delView.onDelFail(msg)
            }
        })
    }
}

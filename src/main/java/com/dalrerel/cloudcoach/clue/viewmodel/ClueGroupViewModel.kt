/*
 * Loads every group a clue can belong to and moves a clue between groups. The CacheViewModel
 * overrides use the all-group endpoint, send the token plus an optional clue_id set through
 * setClueId, and parse the response text as one ClueGroupList. handleLoad and handleRefresh hand
 * that ClueGroupList to LoadGroupListView or RefreshGroupListView. addClueGroup creates a custom
 * group, and setClueGroup posts the transfer of a clue into a system group and a custom group,
 * reporting to EditGroupView or SetGroupView.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueGroupList
import com.dalrerel.cloudcoach.clue.view.EditGroupView
import com.dalrerel.cloudcoach.clue.view.LoadGroupListView
import com.dalrerel.cloudcoach.clue.view.RefreshGroupListView
import com.dalrerel.cloudcoach.clue.view.SetGroupView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ClueGroupViewModel : CacheViewModel {

    //线索ID
    private var clueId: String? = null

    companion object {

        const val ALL_GROUP_METHOD = "pp.clue.all_group"

        const val SET_GROUP_METHOD = "pp.clue.transfer"

        const val ADD_GROUP_METHOD = "pp.clue.add_custom_group"
    }

    constructor(baseView: BaseView) : super(baseView)

    override fun handleLoad(observable: Observable<Any>?) {
        val loadView = getView() as LoadGroupListView
        observable?.flatMap {
            return@flatMap Observable.just(it as ClueGroupList)
        }?.subscribe(object : RxSubscriber<ClueGroupList>() {
            override fun _onNext(t: ClueGroupList) {
                loadView.loadComplete(t)
            }

            override fun _onError(msg: String) {
                loadView.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView = getView() as RefreshGroupListView
        observable?.flatMap {
            return@flatMap Observable.just(it as ClueGroupList)
        }?.subscribe(object : RxSubscriber<ClueGroupList>() {
            override fun _onNext(t: ClueGroupList) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                refreshView.refreshFail(msg)
            }
        })
    }

    override fun getMethod(): String {
        return ALL_GROUP_METHOD
    }

    /**
     * Calling it with no argument stores "0", while passing null removes clue_id from the request
     * built by getParams; setClueGroup takes its own id and does not read this one.
     */
    fun setClueId(clueId: String? = "0") {
        this.clueId = clueId
    }

    /**
     * After setClueId("12") the params are token and clue_id "12"; with clueId null only token is
     * sent. Throws if getToken returns null.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        clueId?.let {
            params["clue_id"] = it
        }
        return params
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, ClueGroupList::class.java))
    }

    /**
     * Unlike the same method in ClueGroupManageViewModel, success posts no EventBus event; only
     * the view is told.
     */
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
            }

            override fun _onError(msg: String) {
                editView.onEditFail(msg)
            }
        })
    }

    /**
     * Null ids are sent as empty strings, so setClueGroup("5", null, "9") posts sys_group "". On
     * success both the group-management and the clue listeners are notified through EventBus.
     */
    fun setClueGroup(clueId: String?, systemId: String?, customId: String?) {
        val params = HashMap<String, Any>()
        params["token"] = getToken()!!
        params["clue_id"] = clueId ?: ""
        params["sys_group"] = systemId ?: ""
        params["custom_group_id"] = customId ?: ""
        val setView = baseView as SetGroupView
        doPost(
            SET_GROUP_METHOD, JSONExtension.toJSONString(params)
        )?.map {
            return@map JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                setView.onSetSuccess()
                EventBus.getDefault().post(Event.OnClueManageEdit())
                EventBus.getDefault().post(Event.OnClueEdit())
            }

            override fun _onError(msg: String) {
                setView.onSetFail(msg)
            }
        })
    }
}

/*
 * Loads a list of ContractSelectItem from a server method, keeps the full result in allList and
 * filters it locally by name. firstPage passes the Observable returned by the inherited load() to
 * handleLoad, and parseData turns a JSON array into items. Both handleLoad and handleRefresh
 * replace allList with each non-null result before notifying the view. filter only searches that
 * cached list, so it sees only what the last successful load or refresh returned. getMethod
 * returns METHOD, which setSelectedListMethod switches for all later requests.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ContractSelectItem
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

open class ContractSelectListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), LoadPage {
    companion object {
        /**
         * These are mutable and shared by every instance, so changing them affects all instances
         * created afterwards.
         */
        var LIST_METHOD = "pp.clientContact.client_list"
        var SELECTED_LIST_METHOD = "pp.clientContact.get_contact_list_by_client_id"
    }

    /**
     * Holds the latest complete list; filter reads it, and it is replaced only when a load or
     * refresh delivers a non-null list.
     */
    protected var allList : ArrayList<ContractSelectItem> = ArrayList<ContractSelectItem>()
    var order : String? = null

    /**
     * Copied from LIST_METHOD when the instance is built, so a later change to LIST_METHOD does
     * not reach an existing instance.
     */
    var METHOD = LIST_METHOD
    var client_id : String? = ""
    var contract_id : String? = ""

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_client"
    }

    override fun getFilterParams(): HashMap<String, Any> {
        // The "data" key is added only when the inherited listIds is non-null; "token" is always
        // sent.
        var params = HashMap<String, Any>()
        params.put("token", getToken())
        var conditions = listIds
        if (conditions != null) {
            params.put("data", conditions)
        }
        return params
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // The cast runs before the null check, so the view must implement LoadListView or this
        // throws even when observable is null.
        var clientView = getView() as LoadListView<ContractSelectItem>
        if (observable == null) {
            return
        }
        observable
            .flatMap { o ->
                var list = o as List<ContractSelectItem>
                Observable.just(list)
            }
            ?.subscribe(object: RxSubscriber<List<ContractSelectItem>>() {
                override fun _onNext(t: List<ContractSelectItem>?) {
                    // A null result leaves the cached list as it was, but null is still passed to
                    // loadComplete.
                    if (t != null) {
                        allList.clear()
                        allList.addAll(t)
                    }
                    clientView.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    clientView.loadFail(msg)
                }
            })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Same flow as handleLoad, but the result goes to the RefreshListView callbacks.
        var clientView = getView() as RefreshListView<ContractSelectItem>
        if (observable == null) {
            return
        }
        observable
            .flatMap { o ->
                var list = o as List<ContractSelectItem>
                Observable.just(list)
            }
            ?.subscribe(object: RxSubscriber<List<ContractSelectItem>>() {
                override fun _onNext(t: List<ContractSelectItem>?) {
                    if (t != null) {
                        allList.clear()
                        allList.addAll(t)
                    }
                    clientView.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    clientView.refreshFail(msg)
                }
            })
    }

    override fun nextPage() {
    }

    override fun getMethod(): String {
        return METHOD
    }

    fun setSelectedListMethod() {
        METHOD = SELECTED_LIST_METHOD
    }

    override fun getParams(): MutableMap<String, Any> {
        val commonMap = HashMap<String, Any>()
        commonMap["token"] = getToken()
        // A null client_id is sent as the text "null", while a null contract_id is sent under
        // "contact_id" as an empty string.
        commonMap["client_id"] = client_id.toString()
        commonMap["contact_id"] = contract_id?:""
        return commonMap
    }

    override fun parseData(data: String): Observable<Any> {
        // The parsed array is emitted once as a single list value.
        return Observable.just(JSONExtension.parseArray(data, ContractSelectItem::class.java))
    }

    override fun firstPage() {
        handleLoad(super.load())
    }

    open fun filter(keyword: String) {
        // Results go through loadComplete, so the view handles a filter result the same way as a
        // fresh load.
        var clientView = getView() as LoadListView<ContractSelectItem>
        Observable.just<String>(keyword)
            .flatMap { o ->
                val list: List<ContractSelectItem> = if (!TextUtils.isEmpty(o)) {
                    allList.filter { item ->
                        item.name?.contains(o)?: false
                    }
                } else {
                    allList
                }
                Observable.just(list)
            }
            ?.subscribe(object : RxSubscriber<List<ContractSelectItem>>() {
                override fun _onNext(t: List<ContractSelectItem>?) {
                    clientView.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    clientView.loadFail(msg)
                }
            })
    }
}

/*
 * Fetches grouped client contacts for the ids passed to loadData or refresh, and flattens the JSON
 * into one list for a list view. parseData turns each parsed ClientList into an expanded parent
 * row followed directly by its child entries, each child tagged with the parent's key. handleLoad
 * and handleRefresh cast that flat list and both hand it to refreshComplete, or pass the error
 * message to refreshFail.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientList
import com.dalrerel.cloudcoach.client.model.ClientListSub
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

/**
 * 首页分类联系人viewmodel
 * */
class ClientListHomeReportViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    companion object {
        var SORTED_CONTENT_METHOD = "pp.clientContact.sorted_content_client"
    }

    override fun getMethod(): String {
        return SORTED_CONTENT_METHOD
    }

    /**
     * Set by loadData or refresh and sent as client_ids; while it is null the parameter is
     * omitted.
     */
    private var clientIds: String? = null;

    fun loadData(client_ids: String) {
        this.clientIds = client_ids
        handleLoad(load())
    }

    fun refresh(client_ids: String) {
        this.clientIds = client_ids
        handleRefresh(request())
    }

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>();
        map.put("token", token)
        clientIds?.let {
            map.put("client_ids", it)
        }

        return map;
    }

    /**
     * Example: client A with children a1 and a2 and client B with a null list yield [A, a1, a2,
     * B], so headers and children share one list in display order.
     */
    override fun parseData(json: String): Observable<Any> {
        return Observable.just(JSONExtension.parseArray<ClientList>(json, ClientList::class.java))
            .flatMap {
                val childList = arrayListOf<Any>()
                for (client in it) {
                    val clientList1 = ClientList();
                    clientList1.name = client.name
                    clientList1.trade_id = client.trade_id
                    clientList1.trade_name = client.trade_name
                    clientList1.realname = client.realname
                    clientList1.contact = client.contact
                    clientList1.fo_count = client.fo_count
                    clientList1.msg_count = client.msg_count
                    clientList1.count = client.count
                    clientList1.userid = client.userid
                    // The copy is marked as a header shown open, and its key is its userid so
                    // children can be tied to it.
                    clientList1.parent = true
                    clientList1.key=clientList1.userid
                    childList.add(clientList1)
                    clientList1.list = ArrayList()
                    clientList1.list = client.list
                    // Each child gets the parent's key, which links child rows to their header;
                    // this changes the parsed child objects themselves.
                    clientList1.list?.forEach { it.key=clientList1.key }
                    clientList1.expand = true

                    clientList1.list?.let {
                        childList.addAll(it)
                    }

                }

                Observable.just(childList)
            }
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // The view must implement RefreshListView, or this cast throws.
        val view: RefreshListView<ClientListSub> = getView() as RefreshListView<ClientListSub>
        observable?.let { o ->
            o.flatMap {
                // The flattened list from parseData is cast here without checking its element
                // types.
                Observable.just(it as List<ClientListSub>)
            }.subscribe(object : RxSubscriber<List<ClientListSub>>() {
                override fun _onNext(t: List<ClientListSub>) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
        }
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Same path as handleLoad, so a refresh also ends in refreshComplete with the full
        // flattened list.
        val view: RefreshListView<ClientListSub> = getView() as RefreshListView<ClientListSub>
        observable?.let { o ->
            o.flatMap {
                Observable.just(it as List<ClientListSub>)
            }.subscribe(object : RxSubscriber<List<ClientListSub>>() {
                override fun _onNext(t: List<ClientListSub>) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
        }
    }

}

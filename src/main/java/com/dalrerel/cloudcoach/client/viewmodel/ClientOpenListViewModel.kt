/*
 * Backs a paged list of clients, along with allot, delete and recover actions and a load of client
 * categories. Paging runs through firstPage or nextPage, which set pageNo and forceRefresh.
 * getParams then builds the request from pageNo, keyword, gongHaiId, filterList and order.
 * parseData turns the reply into a ClientOpenListDataEntity, and handleRefresh updates count and
 * hasNextPage and hands the rows to the PageView. Each action posts a token map as JSON through
 * doPost, reports to the view cast to the interface it needs, and on success posts EventBus
 * events.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.ClientGongHaiTypeEntity
import com.dalrerel.cloudcoach.client.model.ClientOpenListDataEntity
import com.dalrerel.cloudcoach.client.view.GongHaiView
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class ClientOpenListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {
    var keyword: String = ""
    private var pageNo = 1
    var getClientName: String? = null
    var isSelect: Boolean = false
    /**
     * Holds 1 while the reply reports more pages than the current page number, else 0; it is set
     * in handleRefresh.
     */
    var hasNextPage: Int = 1
    var loadType: Int = LOAD_SELF
    var count: String = "0"
    var filterList = ArrayList<FilterEntity>()
    /**
     * Sort direction sent with order_time in getParams, either DESC or ASC.
     */
    var order = DESC
    /**
     * A value of "-1" leaves the cate_id filter out of getParams; any other value is sent as that
     * filter.
     */
    var gongHaiId: String = ""

    companion object {
        /**
         * These method names are mutable companion vars, so a change affects every instance.
         */
        var LIST_METHOD: String = "pp.module.get_list"

        var LOAD_SELF = 1

        var LOAD_ALL = 2

        var DESC = "desc"

        var ASC = "asc"


        var DELETE_METHOD = "pp.client.del_client"

        var ALLOT_METHOD = "pp.client.allot_client"

        var RECOVER_LIST_METHOD = "pp.client.recover_client_international_waters_list"

        var RECOVER_METHOD: String = "pp.client.recover_clients"

        var GONG_HAI_LIST: String = "pp.client.client_gonghai_cate_list"


    }

    /*获取列表*/
    override fun handleLoad(observable: Observable<Any>?) {
        // Loading more shares the refresh result handling, because handleRefresh tells first and
        // later pages apart by pageNo.
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The view must implement PageView of list rows, or this cast throws.
        val clientView = this.getView() as PageView<ClientOpenListDataEntity.DataDTO.ListDTO>
                observable
            ?.flatMap { Observable.just(it as ClientOpenListDataEntity) }
            ?.subscribe(object : RxSubscriber<ClientOpenListDataEntity?>() {
                override fun _onNext(t: ClientOpenListDataEntity?) {
                    // A reply without dataCount stores an empty string, not the initial "0".
                    count = t?.data?.dataCount ?: ""
                    hasNextPage =
                        if (t?.data?.pageCount ?: 0 > t?.data?.pageNum ?: 0) 1 else 0
                    if (pageNo == 1) clientView.onFirstPageSuccess(t?.data?.list)
                    else clientView.onNextPageSuccess(t?.data?.list)
                }

                override fun _onError(msg: String?) {
                    // Undoes the increment from nextPage so the next attempt asks for the same
                    // page; page 1 is never lowered.
                    if (pageNo > 1) pageNo--
                    clientView.onFail(msg)
                }
            })
    }

    /*获取method*/
    override fun getMethod(): String {
        return LIST_METHOD
    }
    /*获取params*/
    override fun getParams(): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        var toMutableList = ArrayList<Any>()
        // The category filter goes first, ahead of the caller's entries from filterList.
        if (gongHaiId != "-1") {
            toMutableList
                .add(FilterEntity("cate_id", gongHaiId));
        }
        filterList.forEach{
            toMutableList.add(it)
        }
        map["token"] = token
        map["keyword"] = keyword
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        // filter is sent as a JSON string, while order below stays a list object in the map.
        map["filter"] = JSONExtension.toJSONString(toMutableList)
        map["module"] = "new_select_clientgonghai"
        map["order"] = ArrayList<OrderEntity>().apply { add(OrderEntity("order_time", order)) }
        return map
    }

    override fun parseData(json: String): Observable<Any> {
        // Parses the raw reply into ClientOpenListDataEntity; handleRefresh later casts each item
        // back to that type.
        return Observable.just(JSONExtension.parseObject(json, ClientOpenListDataEntity::class.java))
    }

    /*客户分配*/
    fun allotClient(
        client_id_str: String?,
        member_id: String? = "",
        status: String?,
    ) {
        val map: MutableMap<String, String> = HashMap()
        map["token"] = token
        // A null argument leaves its key out of the request. member_id defaults to a non-null
        // value, so it is sent unless the caller passes null.
        if (client_id_str != null) {
            map["client_id_str"] = client_id_str
        }
        if (member_id != null) {
            map["member_id"] = member_id
        }
        if (status != null) {
            map["status"] = status
        }
        val updateView = view as UpdateView
        doPost(ALLOT_METHOD, JSONExtension.toJSONString(map))
            ?.subscribe(object : RxSubscriber<Any?>() {
                override fun _onNext(t: Any?) {
                    // The view hears of success before the list-reload event is posted.
                    updateView.onUpdateSuccess(t)
                    EventBus.getDefault().post(Event.OnClientOpenList())
                }

                override fun _onError(msg: String?) {
                    updateView.onUpdateFail(msg)
                }
            })
    }

    /*删除客户*/
    fun deleteClient(client_id_str: String?) {
        val map: MutableMap<String, String> = HashMap()
        map["token"] = token
        if (client_id_str != null) {
            map["client_id_str"] = client_id_str
        }
        val delView = view as DelView
        doPost(DELETE_METHOD, JSONExtension.toJSONString(map))
            ?.subscribe(object : RxSubscriber<Any?>() {
                override fun _onNext(t: Any?) {
                    // Here the reload event is posted before the view callback, the reverse of
                    // allotClient.
                    EventBus.getDefault().post(Event.OnClientOpenList())
                    delView.onDelSuccess(t)
                }

                override fun _onError(msg: String?) {
                    delView.onDelFail(msg)
                }
            })
    }

    /*恢复公海客户*/
    fun recoverClient(client_id_str: String?) {
        val map: MutableMap<String, String> = HashMap()
        map["token"] = token
        if (client_id_str != null) {
            map["client_id_str"] = client_id_str
        }
        val updateView = view as UpdateView
        doPost(
            RECOVER_METHOD,
            JSONExtension.toJSONString(map)
        )
            ?.subscribe(object : RxSubscriber<Any?>() {
                override fun _onNext(t: Any?) {
                    updateView.onUpdateSuccess(t)
                    EventBus.getDefault().post(Event.OnClientOpenList())
                    // Recovering also changes the recycle-bin list, so both lists get a reload
                    // event.
                    EventBus.getDefault().post(Event.OnClientOpenRecycleBinList())
                }

                override fun _onError(msg: String?) {
                    updateView.onUpdateFail(msg)
                }
            })
    }

    fun setSearchKey(getClientName: String?) {
        this.getClientName = getClientName
    }

    /**
     * 加载公海列表
     */
    fun loadGongHaiTypeList() {
        val params = mutableMapOf<String, String>().apply {
            this["token"] = token
        }
        // This casts baseView rather than view, and it must implement GongHaiView.
        val view = baseView as GongHaiView
        // The reply is serialized back to JSON and parsed as an array of ClientGongHaiTypeEntity,
        // so it has to be a JSON array.
        doPost(GONG_HAI_LIST, JSONExtension.toJSONString(params))
            ?.map { JSONExtension.parseArray(JSONExtension.toJSONString(it), ClientGongHaiTypeEntity::class.java) }
            ?.subscribe(object : RxSubscriber<MutableList<ClientGongHaiTypeEntity>?>() {
                    override fun _onNext(t: MutableList<ClientGongHaiTypeEntity>?) {
                        view.loadGongHaiSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onLoadFail(msg)
                    }
                })
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // pageNo is reset before the request so the request and the result handler both see page 1.
        pageNo = 1
        // Calls request and handles its result directly, while nextPage goes through refresh
        // instead.
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // If this page fails, handleRefresh lowers pageNo again.
        pageNo++
        refresh()
    }
}

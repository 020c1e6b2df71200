/*
 * Drives a paged clue list: getParams builds the request from keyword, status, ids, extra filters
 * and sort order, parseData turns the response into a ClueListDataEntity, and handleRefresh routes
 * the result to the PageView's first-page or next-page callback. firstPage and nextPage set pageNo
 * before each request, and a failed later page rolls pageNo back. loadTas separately fetches clue
 * tabs into tabs. METHOD can be switched to the selected-list method before requesting.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueListDataEntity
import com.dalrerel.cloudcoach.clue.model.ClueTabEntity
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

open class ClueListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), NewLoadPage {

    /**
     * One-based page number sent as pageNum; firstPage resets it to 1 and nextPage increments it
     * before each request.
     */
    private var pageNo = 1
    var keyword: String = ""
    var ids: String = ""
    var loadType: Int = LOAD_SELF

    /**
     * Total that the server reports as dataCount, kept as text; it becomes empty when the response
     * lacks it.
     */
    var count = "0"
    var filterList: ArrayList<FilterEntity> = ArrayList()
    var order: String = DESC
    var status: String = "All"


    var tabs = ArrayList<ClueTabEntity>()


    /**
     * Set to 1 when more pages remain and 0 otherwise; it is recomputed on every successful list
     * response.
     */
    var hasNextPage = 1

    companion object {
        var LIST_METHOD: String = "pp.module.get_list"
        var SELECTED_LIST_METHOD: String = "pp.clientContact.inquire_client"
        var LOAD_TAB_METHOD: String = "pp.clueNew.getNewClueTabs"
        var LOAD_SELF: Int = 1
        var LOAD_ALL: Int = 2
        var ASC: String = "asc"
        var DESC: String = "desc"
    }


    enum class Status {
        ALL, NO_FOLLOW, CONTACTED, INVALID, TRANSFORMED, NO_ALLOTTED, ALLOTTED;
    }

    /**
     * Posts the token to the tab method and replaces tabs with the parsed list inside the map
     * step, then passes the same list to the view's refreshComplete, or passes the message to
     * refreshFail.
     */
    fun loadTas() {
        val para: HashMap<String, Any> = HashMap()
        para["token"] = token
        val view = view as RefreshListView<ClueTabEntity>
        doPost(LOAD_TAB_METHOD, JSONExtension.toJSONString(para))
                ?.map { t: Any? ->
                    val tmps: List<ClueTabEntity> =  JSONExtension.parseArray(JSONExtension.toJSONString(t), ClueTabEntity::class.java)
                    // tabs is cleared only once a response has arrived, so a failed request keeps
                    // the previous tabs.
                    tabs.clear()
                    tabs.addAll(tmps)
                    tmps
                }
                ?.subscribe(object : RxSubscriber<List<ClueTabEntity>?>() {
                    override fun _onNext(list: List<ClueTabEntity>?) {
                        view.refreshComplete(list)
                    }

                    override fun _onError(msg: String) {
                        view.refreshFail(msg)
                    }
                })
    }


    // 请求filter参数
    override fun getFilterParams(): HashMap<String, Any> {
        // Adds data only when listIds is non-null; otherwise only the token is sent.
        val paramsMap: HashMap<String, Any> = HashMap()
        paramsMap["token"] = token
        val tmp = listIds
        if (null != tmp) {
            paramsMap["data"] = tmp

        }
        return paramsMap
    }

    /**
     * Loading and refreshing share one handler, which picks the page callback from pageNo.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val clientView = view as PageView<ClueListDataEntity.DataDTO.ListDTO>
        // Captures the page this request was made for, so the error path can tell whether pageNo
        // has moved on since.
        val requestPage = pageNo
        val source: Observable<ClueListDataEntity>? = observable?.flatMap { t: Any? ->
            Observable.just(t as ClueListDataEntity)
        }
        source?.subscribe(object : RxSubscriber<ClueListDataEntity?>() {
            override fun _onNext(t: ClueListDataEntity?) {
                count = t?.data?.dataCount ?: ""
                // Example: pageCount 5 with pageNum 3 gives 1, and pageNum 5 gives 0; when both
                // are missing the test is 0 > 0, which gives 0.
                hasNextPage = if ((t?.data?.pageCount ?: 0) > (t?.data?.pageNum ?: 0)) 1 else 0
                // Reads pageNo when the response arrives: page 1 goes to onFirstPageSuccess and
                // any later page goes to onNextPageSuccess.
                if (pageNo == 1) {
                    clientView.onFirstPageSuccess(t?.data?.list);
                } else {
                    clientView.onNextPageSuccess(t?.data?.list);
                }
            }

            override fun _onError(msg: String) {
                // Rolls back a failed later page only if no other request has changed pageNo. For
                // example, a failed page 3 leaves pageNo at 2, so the next nextPage asks for page
                // 3 again. A failed first page is not rolled back.
                if (requestPage > 1 && pageNo == requestPage) {
                    pageNo = requestPage - 1
                }
                clientView.onFail(msg)
            }
        })
    }

    fun setSelectedListMethod() {
        METHOD = SELECTED_LIST_METHOD
    }


    /**
     * Method name returned by getMethod; it stays the list method until setSelectedListMethod
     * switches it.
     */
    var METHOD: String = LIST_METHOD


    override fun getMethod(): String {
        return METHOD
    }

    /**
     * The filter list always starts with the tab_key entry for status, then an ids entry when ids
     * is non-empty, then filterList in its own order. The filter list is sent as a JSON string,
     * while order is sent as a list holding one order_time entry.
     */
    override fun getParams(): Map<String, Any> {
        val paramsMap: HashMap<String?, Any> = HashMap()

        // 构造标签Tabs
        paramsMap[Status.ALL.name] = "All"
        paramsMap[Status.NO_FOLLOW.name] = "noFollow"
        paramsMap[Status.CONTACTED.name] = "contacted"
        paramsMap[Status.INVALID.name] = "invalid"
        paramsMap[Status.TRANSFORMED.name] = "transformed"
        paramsMap[Status.NO_ALLOTTED.name] = "noAllotted"
        paramsMap[Status.ALLOTTED.name] = "allotted"


        // filter list
        val m: HashMap<String, Any> = HashMap()
        val list: MutableList<FilterEntity> = ArrayList()
        val tabEntity = FilterEntity("tab_key", status)
        tabEntity.filter_type = "tab_key"
        list.add(tabEntity)


        if (ids.isNotEmpty()) {
            list.add(FilterEntity("ids", ids))
        }

        list.addAll(filterList)

        m["token"] = token
        m["keyword"] = keyword
        // pageNo is read here, so it must be set before request() runs.
        m["pageNum"] = pageNo
        m["pageSize"] = pageSize
        m["filter"] = JSONExtension.toJSONString(list)
        m["module"] = "new_select_clue"


        // order list
        val l: MutableList<OrderEntity> = ArrayList()
        l.add(OrderEntity("order_time", order))

        m["order"] = l
        return m
    }


    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, ClueListDataEntity::class.java))
    }

    /**
     * Resets to page 1 before requesting, so getParams sends pageNum 1.
     */
    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh

        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = true
        // Increments before requesting; handleRefresh's error path undoes this if the page fails.
        ++pageNo
        handleRefresh(request())
    }


    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_client"
    }

}

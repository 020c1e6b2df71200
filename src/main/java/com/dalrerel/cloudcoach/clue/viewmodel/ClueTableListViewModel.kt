/*
 * Loads the paged clue table list. firstPage, nextPage and upPage set pageNo and then call the
 * inherited refresh, and getParams, getMethod, parseData and handleRefresh are the overrides given
 * to the base class. getParams combines the keyword, page number and the filter JSON, and adds an
 * is_myself filter when loadType is LOAD_MY. parseData writes the page number the server returns
 * back into pageNo, so the paging state follows each response, and handleRefresh passes the list
 * on to a PageView.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueItemEntity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import java.util.HashMap

/**
 * 线索表格列表
 */
open class ClueTableListViewModel(baseView: BaseView) : CacheViewModel(baseView), PageLoad {
    var loadType = LOAD_MY
    var isFirst = false

    private var pageNo = 0

    //筛选条件的 JSON 数组
    var param_json: String? = null
    var searchText: String? = null
    /**
     * setFilterData copies the outer entries into this map, so later changes to the caller's outer
     * map are not seen here, while getFilterData hands out this live map.
     */
    private val filterData = HashMap<String, HashMap<String, CommSelectMultistage>>()

    fun setFilterData(filterData: HashMap<String, HashMap<String, CommSelectMultistage>>?) {
        this.filterData.clear()
        if (filterData != null) this.filterData.putAll(filterData)
    }

    fun getFilterData(): HashMap<String, HashMap<String, CommSelectMultistage>> =
        filterData

    override fun getParams(): HashMap<String, Any> {
        val params: HashMap<String, Any> = HashMap<String, Any>()
        params["token"] = token
        params["page_num"] = pageNo
        params["keyword"] = searchText ?: ""
        params["page_size"] = 10

        //处理业务参数
        val reqParams = JSONExtension.parseArray(
                param_json,
                HashMap::class.java
        )
        // For LOAD_MY an is_myself=1 condition is appended to the parsed conditions. LOAD_ALL adds
        // nothing, so only the user's own filters are sent.
        if (loadType == LOAD_MY) {
            val reqMap: HashMap<String, String> =  HashMap()
            reqMap["filter_key"] = "is_myself"
            reqMap["filter_value"] = "1"
            reqParams.add(reqMap)
        }
        //去掉空的条件
        val fixReqParams  = reqParams.filter {
            // Drops conditions that parsed to empty maps, e.g. [{}, {filter_key, filter_value}] is
            // sent as just the second entry.
            it.size > 0
        }
        params["param_json"] = JSONExtension.toJSONString(fixReqParams)
        return params
    }

    open override fun getMethod(): String {
        return CLUE_NEW_LIST_METHOD
    }

    override fun parseData(data: String): Observable<Any> {
        val lists = JSONExtension.parseObject(
                data,
                ClueItemEntity::class.java
        )
        val pageNum = lists.pageNum
        // If the response has no page number, pageNo goes back to 0.
        pageNo = pageNum ?: 0
        return Observable.just<Any>(lists.list)
    }

    public override fun handleRefresh(observable: Observable<Any>?) {
        // view must be a PageView, or this cast throws.
        val pageView = view as PageView<ClueItemEntity.ListEntity?>
        if (observable != null) {
            observable.flatMap(Function { o: Any ->
                o as List<ClueItemEntity.ListEntity>
                Observable.just(o)
            })
                    .subscribe(object : RxSubscriber<List<ClueItemEntity.ListEntity?>>() {
                        override fun _onNext(t: List<ClueItemEntity.ListEntity?>) {
                            pageView.onFirstPageSuccess(t)
                        }

                        override fun _onError(msg: String) {
                            // When the last call was not firstPage, pageNo is decremented, which
                            // undoes nextPage's increment so the same page can be asked for again.
                            // A failed first page keeps pageNo at 0.
                            if (!isFirst) pageNo--
                            pageView.onFail(msg)
                        }
                    })
        }
    }

    /**
     * Left empty, because every page request in this class goes through refresh.
     */
    override fun handleLoad(observable: Observable<Any>?) {}
    override fun firstPage() {
        pageNo = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        pageNo++
        isFirst = false
        refresh()
    }

    /**
     * The value never drops below 0, e.g. pageNo 0 becomes -1 and is then set back to 0 before the
     * refresh.
     */
    override fun upPage() {
        pageNo--
        if (pageNo <= 0) {
            pageNo = 0
        }
        refresh()
    }

    companion object {
        const val LOAD_ALL = 2
        const val LOAD_MY = 1
        const val CLUE_NEW_LIST_METHOD = "pp.clueNew.lists"
    }
}

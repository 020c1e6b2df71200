/*
 * Loads a paged list from the "pp.module.get_list" method, filtered by a time range plus the
 * user's chosen filters, and sends each page to a PageView. firstPage and nextPage set pageNo and
 * forceRefresh, then pass the observable from request() to handleRefresh. handleRefresh casts each
 * parsed item to VisitActivityListDataEntity and updates hasNextPage and dataCount. It then calls
 * the first-page or next-page callback depending on pageNo. On failure it moves pageNo back one
 * step, so a later nextPage asks for the same page again.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.model.VisitActivityListDataEntity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

open class VisitActivityListViewModel (baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {

    /**
     * One-based page counter: firstPage resets it to 1, nextPage raises it, and a failed load
     * lowers it again but never below 1.
     */
    protected var pageNo = 1
    /**
     * Flag that is 1 while more pages remain and 0 once the response's pageNum equals its
     * pageCount.
     */
    var hasNextPage = 1
    /**
     * Total count from the last response, kept as text, and "0" when the response carries none.
     */
    var dataCount = "0"
    var keywords = ""
    var selectFilterList = ArrayList<FilterEntity>()

    companion object{
        const val LOAD_MONTH = 1
        const val LOAD_QUARTER = 2
        const val LOAD_YEAR = 3
    }

    /**
     * Chooses the time_filter value that getFilterList sends; it is expected to be one of the
     * LOAD_ constants.
     */
    var loadRange = LOAD_MONTH

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        val filterList = getFilterList()
        map["token"] = getToken()
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        map["keyword"] = keywords
        map["module"] = "fo_client_list"
        // Filters go as one JSON string; for example LOAD_QUARTER with no selected filters gives a
        // single time_filter entry whose value is "quarter".
        map["filter"] = JSONExtension.toJSONString(filterList)
        return map
    }

    open fun getFilterList(): ArrayList<FilterEntity>{
        val list = ArrayList<FilterEntity>()
        // The time filter always comes first in the list; if loadRange is not one of the three
        // constants, the entity is left as constructed.
        val entity = FilterEntity("time_filter", "1")
        when(loadRange){
            LOAD_MONTH ->{
                entity.filter_value = "month"
            }
            LOAD_QUARTER ->{
                entity.filter_value = "quarter"
            }
            LOAD_YEAR ->{
                entity.filter_value = "year"
            }
        }
        list.add(entity)
        for (item in selectFilterList){
            list.add(item)
        }
        return list
    }

    override fun getMethod(): String {
        return "pp.module.get_list"
    }

    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Unchecked cast: the view must be a PageView of ListEntity, or the list callbacks fail.
        val clientView = view as PageView<VisitActivityListDataEntity.DataDTO.ListEntity>
        observable?.flatMap { toDataObservable(it) }
            ?.subscribe(object : RxSubscriber<VisitActivityListDataEntity>() {
                override fun _onNext(t: VisitActivityListDataEntity?) {
                    // Example: pageNum 3 with pageCount 3 ends paging. A null response or null
                    // data makes both sides null, so they are equal and paging also stops.
                    if (t?.data?.pageNum == t?.data?.pageCount) {
                        hasNextPage = 0
                    } else {
                        hasNextPage = 1
                    }
                    dataCount = (t?.data?.dataCount ?: 0).toString()
                    val list = t?.data?.list
                    // pageNo decides whether the list replaces the shown data or is added to it.
                    if (pageNo == 1) {
                        clientView.onFirstPageSuccess(list)
                    } else {
                        clientView.onNextPageSuccess(list)
                    }
                }

                override fun _onError(msg: String?) {
                    if (pageNo > 1) pageNo--
                    clientView.onFail(msg)
                }

            })
    }

    private fun toDataObservable(o: Any): ObservableSource<VisitActivityListDataEntity> {
        return Observable.just(o as VisitActivityListDataEntity)
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, VisitActivityListDataEntity::class.java))
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        // Paging forward always forces a refresh, whatever value is passed in.
        this.forceRefresh = true
        pageNo++
        handleRefresh(request())
    }
}

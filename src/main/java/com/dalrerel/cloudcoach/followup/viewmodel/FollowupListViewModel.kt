/*
 * Loads followup records page by page for a chosen time range. firstPage and nextPage set the page
 * number, then call request(), whose parameters come from getParams; getParams serializes
 * getFilterList and adds a date shaped by loadRange. handleRefresh reads the paged result, updates
 * hasNextPage, dataCount and first_time, and passes the list to the PageView as a first or a next
 * page. The first_time returned with one page is sent back in the next request, and firstPage
 * clears it to start over.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.followup.model.FollowupListDataEntity
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.utils.DateUtils
import io.reactivex.rxjava3.core.Observable
import java.util.Calendar

open class FollowupListViewModel(baseView: BaseView) :
    CacheViewModel(baseView), NewLoadPage {

    /**
     * One-based current page; it is stepped back when a later page fails to load.
     */
    protected var pageNo = 1
    /**
     * 1 while more pages remain, 0 once the returned pageNum equals pageCount.
     */
    var hasNextPage = 1
    var loadRange = LOAD_TODAY
    var dataCount = "0"
    var selectFilterList: ArrayList<FilterEntity> = ArrayList()
    var class_id = ""
    var first_time = ""

    override fun getMethod(): String {
        return "pp.module.get_list"
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        val filterList = getFilterList()
        map["token"] = token
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        map["module"] = "new_select_followup_app"
        map["filter"] = JSONExtension.toJSONString(filterList)
        val calendar = Calendar.getInstance()
        when(loadRange){
            LOAD_TODAY->map["date"] = DateUtils.formatTimeYMD(calendar.timeInMillis)
            // Year digits followed by the unpadded week number, so week 5 appends "5" and week 12
            // appends "12"; December days that fall in week 1 get the next year.
            LOAD_WEEK->map["date"] = "" + (calendar.get(Calendar.YEAR) + if (calendar.get(Calendar.WEEK_OF_YEAR) == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) 1 else 0) + calendar.get(Calendar.WEEK_OF_YEAR)
            LOAD_MONTH->map["date"] = DateUtils.formatTimeYM(calendar.timeInMillis)
            // Sent as an Int, unlike the other date values, which are strings.
            LOAD_YEAR->map["date"] = calendar.get(Calendar.YEAR)
            LOAD_ALL->map["date"] = "all"
        }
        return map
    }

    /**
     * Default order is first_time, then time_filter named after loadRange, then the user's
     * selected filters; the "1" value stays only if loadRange matches no constant.
     */
    open fun getFilterList(): ArrayList<FilterEntity> {
        val filterList = ArrayList<FilterEntity>()
        val entity = FilterEntity("time_filter", "1")
        when(loadRange){
            LOAD_TODAY->entity.filter_value = "today"
            LOAD_WEEK->entity.filter_value = "week"
            LOAD_MONTH->entity.filter_value = "month"
            LOAD_YEAR->entity.filter_value = "year"
            LOAD_ALL->entity.filter_value = "all"
        }
        filterList.add(FilterEntity("first_time", first_time))
        filterList.add(entity)
        selectFilterList.forEach { filterList.add(it) }
        return filterList
    }

    /**
     * Loading more uses the same handling as a refresh; pageNo decides which view callback runs.
     */
    override fun handleLoad(observable: Observable<Any>?) = handleRefresh(observable)

    override fun handleRefresh(observable: Observable<Any>?) {
        val clientView = view as PageView<FollowDataEntity.ItemData>
        observable?.flatMap {
            Observable.just(it as FollowupListDataEntity)
        }?.subscribe(object :
            RxSubscriber<FollowupListDataEntity>() {
            override fun _onNext(t: FollowupListDataEntity?) {
                val pageNum = t?.data?.pageNum
                val pageCount = t?.data?.pageCount
                // Two null values count as equal and mark the last page, while one null alone
                // leaves hasNextPage at 1.
                hasNextPage = if (pageNum == pageCount) 0 else 1
                dataCount = (t?.data?.dataCount?:0).toString()
                val list = t?.data?.list
                list?.forEach {
                    it.convert()
                }
                first_time = t?.data?.first_time?:""
                // Page 1 replaces the view's list, and any later page is appended.
                if (pageNo == 1)
                    clientView.onFirstPageSuccess(list)
                else clientView.onNextPageSuccess(list)
            }

            override fun _onError(msg: String?) {
                // Undoes nextPage's increment so that a retry asks for the same page.
                if (pageNo > 1) pageNo--
                clientView.onFail(msg)
            }
        })
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(
            JSONExtension.parseObject(
               data,
               FollowupListDataEntity::class.java
            )
        )
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // Cleared so the first page is requested without a marker from an earlier pass.
        first_time = ""
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        // Next pages always set forceRefresh to true, whatever the argument.
        this.forceRefresh = true
        pageNo++
        handleRefresh(request())
    }

    companion object {
        const val LOAD_TODAY = 1
        const val LOAD_WEEK = 2
        const val LOAD_MONTH = 3
        const val LOAD_YEAR = 4
        const val LOAD_ALL = 5
    }
}

/*
 * Loads a paged weekly summary list from the "pp.module.get_list" method and passes each page to a
 * PageView. firstPage and nextPage set pageNo and call the inherited refresh. getParams builds the
 * request from pageNo, pageSize, module and the filter list, and parseData turns the response
 * string into a WeeklySummeryDataEntity. handleRefresh then updates hasNextPage and dataCount,
 * posts the total on EventBus and sends the list to the view.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.entity.WeeklySummeryDataEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

open class WeeklySummeryListViewModel(baseView : BaseView):CacheViewModel(baseView), LoadPage {
    /**
     * 1 while more pages may follow, 0 once the returned pageNum equals pageCount.
     */
    var hasNextPage = 1
    /**
     * Total as a string, replaced on every successful response; 0 when the response has no count.
     */
    var dataCount = "0"

    /** 作为 ids 过滤条件提交的取值 */
    var summery_ids = ""

    var module = ""

    override fun firstPage() {
        pageNo = 1
        refresh()
    }

    override fun nextPage() {
        pageNo ++
        refresh()
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val clientView = this.view as PageView<WeeklySummeryDataEntity.ListEntity>
        observable?.flatMap { r ->
            Observable.just(r as WeeklySummeryDataEntity)
        }?.subscribe(object : RxSubscriber<WeeklySummeryDataEntity>() {
            override fun _onNext(t: WeeklySummeryDataEntity?) {
                // For example, pageNum 3 with pageCount 3 gives 0. If data is null, both sides are
                // null and compare equal, which also gives 0.
                hasNextPage = if (t?.data?.pageNum == t?.data?.pageCount){
                    0
                }else{
                    1
                }

                dataCount = (t?.data?.dataCount?:0).toString()
                // 每次刷新都向上层通知总数
                EventBus.getDefault().post(Event.OnShowWeeklyTotalCount(dataCount))

                // pageNo picks the callback: page 1 replaces the list, any later page appends.
                if(pageNo == 1){
                    clientView.onFirstPageSuccess(t?.data?.list)
                }else{
                    clientView.onNextPageSuccess(t?.data?.list)
                }
            }

            override fun _onError(msg: String?) {
                // Undoes the increment from nextPage so a retry asks for the same page again. Page
                // 1 is never lowered.
                if (pageNo > 1) pageNo --
                clientView.onFail(msg)
            }
        })
    }

    override fun handleLoad(observable: Observable<Any>?) {

    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, WeeklySummeryDataEntity::class.java))
    }

    override fun getMethod(): String {
        return "pp.module.get_list"
    }

    /**
     * filter is sent as the JSON string of getFilterList, not as a nested map.
     */
    override fun getParams(): Map<String, Any> {
        val filterList = getFilterList()
        val params = HashMap<String, Any>()
        params["token"] = token
        params["pageNum"] = pageNo
        params["pageSize"] = pageSize
        params["module"] = module
        params["filter"] = JSONExtension.toJSONString(filterList)
        return params
    }

    /**
     * Subclasses can override this to send other filters. By default it holds one ids entry, sent
     * even when summery_ids is empty.
     */
    open fun getFilterList():ArrayList<FilterEntity>{
        val list = ArrayList<FilterEntity>()
        list.add(FilterEntity("ids", summery_ids))
        return list
    }

    /**
     * Starts at 1; firstPage resets it and nextPage raises it.
     */
    protected var pageNo: Int =1
}

/*
 * Requests a paged list of day summaries through the CacheViewModel base. getMethod names the
 * remote method, and getParams sends the token, page number and page size. parseData turns the
 * JSON reply into a DayReportEntity, and handleRefresh passes it to DayReportRefreshSubscriber.
 * That subscriber updates the PageView and moves pageNo on, so the next call asks for the
 * following page. Subclasses change only the method name.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.weekly.entity.DayReportEntity

import io.reactivex.rxjava3.core.Observable

/**
 * 日度总结
 **/
open class DayReportListViewModel(baseView: BaseView) : CacheViewModel(baseView), LoadPage {

    /**
     * Internal so that DayReportRefreshSubscriber can set it after each response; it starts at 1.
     */
    internal var pageNo: Int = 1

    override fun getMethod(): String {
        return METHOD
    }

    companion object {

        val METHOD = "pp.summery.day_list"

    }

    override fun getParams(): MutableMap<String, Any> {
        var map = hashMapOf<String, Any>()
        map["token"] = getToken()
        map["p"] = pageNo
        map["size"] = pageSize
        Log.d("********", JSONExtension.toJSONString(map))

        return map
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("****", json)
        var entity = JSONExtension.parseObject(json, DayReportEntity::class.java)
        return Observable.just(entity)
    }

    override fun handleRefresh(data: Observable<Any>?) {
        // Unchecked cast: the base view must implement PageView<DayReportEntity.ListDTO>, or this
        // throws ClassCastException.
        var view: PageView<DayReportEntity.ListDTO> = getView() as PageView<DayReportEntity.ListDTO>
        data.run {
            this?.flatMap {
                Observable.just(it as DayReportEntity)
            }?.subscribe(DayReportRefreshSubscriber(view, this@DayReportListViewModel))
        }
    }

    override fun handleLoad(data: Observable<Any>?) {
    }

    /**
     * Resetting to 1 before refresh makes the subscriber treat the reply as a first page.
     */
    override fun firstPage() {
        pageNo = 1
        refresh()
    }

    /**
     * No increment here, because the subscriber has already set pageNo to one past the last page
     * it received; called before any reply, this asks for page 1 again.
     */
    override fun nextPage() {
        refresh()
    }

}

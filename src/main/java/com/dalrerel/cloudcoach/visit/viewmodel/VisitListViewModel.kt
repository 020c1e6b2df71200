/*
 * Builds paged requests for a visit list and delivers the parsed pages to a refresh-style view.
 * getParams assembles the request from the time range, the page counter and the filter string.
 * parseData turns the response into a VisitListDataEntity and passes its list to setIds.
 * handleRefresh then hands the entity to the view and advances the page. firstPage, nextPage and
 * upPage only adjust page and isFirst before calling refresh, so page is shared between these
 * paging calls and the success callback.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.visit.model.VisitListDataEntity
import io.reactivex.rxjava3.core.Observable

open class VisitListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {

    /**
     * Timestamps in milliseconds; getParams sends them as whole seconds.
     */
    var startTime = 0L
    var endTime = 0L
    private var page = 0
    private var pagenum = 20

    override fun getParams(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            put("token", getToken())
            put("datevals",  startTime / 1000)
            // The end is sent one second below the boundary, so a range ending at 86,400,000 ms is
            // sent as 86399.
            put("datevale", endTime / 1000 - 1)
            put("page", page)
            put("pagenum", pagenum)
            put("filtrate", getFilterString())
        }
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshItemView<VisitListDataEntity>
        observable?.flatMap { Observable.just(it as VisitListDataEntity) }?.subscribe(object :
            RxSubscriber<VisitListDataEntity?>() {
            override fun _onNext(data: VisitListDataEntity?) {
                // The page counter advances only on success, so a failed refresh asks for the same
                // page again on the next call.
                page++
                view.refreshComplete(data)
            }

            override fun _onError(error: String) {
                view.refreshFail(error)
            }
        })
    }

    override fun parseData(data: String): Observable<Any> {
        val dataObj = JSONExtension.parseObject(data, VisitListDataEntity::class.java)
        setIds(dataObj.list)
        return Observable.just(dataObj)
    }


    override fun firstPage() {
        // Restarts paging from page 0, regardless of where previous calls left the counter.
        page = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        isFirst = false
        refresh()
    }

    /**
     * After a successful load, page already points one past the page on screen, so stepping back
     * two reaches the previous page: with page 3, page 1 is requested. The result is clamped at 0.
     */
    override fun upPage() {
        page -= 2
        if (page <= 0) {
            page = 0
        }
        refresh()
    }

    override fun getMethod(): String {
        return "pp.visit.getVisitList"
    }

    /**
     * True only between firstPage and the next nextPage call; upPage leaves it unchanged.
     */
    var isFirst = false

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_visit"
    }

    /**
     * Sends the token, plus listIds under "data" when it is not null.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        var params = HashMap<String, Any>().apply {
            put("token", getToken())
            val list = listIds
            if (list != null) {
                put("data", list)
            }
        }
        return params
    }
}

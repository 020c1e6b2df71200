/*
 * Loads a paged invoice list through the remote method named in getMethod and hands each page to a
 * PageView. firstPage and nextPage set the page index, then call refresh. parseData turns the JSON
 * reply into a list, stores the totals and posts the whole entity on EventBus. handleRefresh
 * subscribes to that list. All of these share the mutable page field, so the page the server
 * returns decides whether the view replaces its list or appends to it.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

open class InvoiceListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    /**
     * Zero-based page index sent as page_num. parseData overwrites it with the page number in the
     * reply, and handleRefresh reads it to pick the first-page or next-page callback.
     */
    var page: Int = 0
    var page_count=20
    var searchstr: String? = ""
    var filter: String? = ""
    var is_sel: String? = ""
    /**
     * Holds one of the companion constants. getParams maps it to the two approval flags, and any
     * other value leaves both flags out of the request.
     */
    var type: Int = 0
    /**
     * Totals copied from the last reply. A reply that is missing or cannot be parsed sets each of
     * them to 0, not null.
     */
    var dataCount: Int? = null
    var checkedCount: Int? = null
    var unCheckCount: Int? = null

    override fun firstPage() {
        page = 0
        refresh()
    }

    companion object {

        const val NORMAL_LIST = 0//全部

        const val UNCHECK_LIST = 1//待我审
        const val CHECKED_LIST = 2//已审


    }

    override fun upPage() {
        TODO("Not yet implemented")
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun nextPage() {
        page++
        refresh()
    }


    override fun getMethod(): String {
        return "PP.AppInvoice.getinvoicelist"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["page_num"] = page
        params["page_count"] = page_count

        // Calling toString on a null String? yields the text "null", so a null searchstr, filter
        // or is_sel is sent as "null" rather than as an empty value.
        params["searchstr"] = searchstr.toString()
        params["filter"] = filter.toString()
        params["is_sel"] = is_sel.toString()

        // For example, type = UNCHECK_LIST sends ismyapprove = "" and ismyapproveun = "1".
        // CHECKED_LIST sends the reverse, and NORMAL_LIST sends both as empty.
        when (type) {
            NORMAL_LIST -> {
                params["ismyapprove"] = ""
                params["ismyapproveun"] = ""
            }
            UNCHECK_LIST -> {//待我审
                params["ismyapprove"] = ""
                params["ismyapproveun"] = "1"
            }
            CHECKED_LIST -> {//已审
                params["ismyapprove"] = "1"
                params["ismyapproveun"] = ""
            }
        }


        return params
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = view as PageView<Any>
        observable?.flatMap { data -> Observable.just(data as List<Any>) }?.subscribe(object : RxSubscriber<List<Any>>() {
            override fun _onNext(t: List<Any>) {
                // Page 0 means a fresh load, so the view replaces its contents. Any later page is
                // appended.
                if (page == 0) {
                    view.onFirstPageSuccess(t)
                } else {
                    view.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String) {
                // Steps the index back after a failed load, never below 0, so the next nextPage
                // call asks for the same page again.
                if (page > 0) page--
                view.onFail(msg)
            }

        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)

        val dataEntity = JSONExtension.parseObject(json, InvoiceDataEntity::class.java)

        setIds(dataEntity?.list)
        // The page number from the server replaces the local counter. If the reply has no page
        // data, the counter falls to 0 and the result is delivered as a first page.
        page = dataEntity?.page?.page_num ?: 0
        dataCount = dataEntity?.myApply ?: 0
        checkedCount = dataEntity?.UnCheckList_re ?: 0
        unCheckCount = dataEntity?.CheckList_re ?: 0

        // Posts the entity, which may be null, so that subscribers outside this class can update
        // title counts from the same reply.
        EventBus.getDefault().post(Event.OnBackRefreshTitleData(dataEntity))

        return Observable.just(dataEntity?.list)
    }

}

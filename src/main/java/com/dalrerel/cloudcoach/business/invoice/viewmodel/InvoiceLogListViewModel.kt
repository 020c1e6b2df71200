/*
 * Pages through the operation log of the single invoice whose id is set in id, using the remote
 * method named in getMethod. firstPage resets the page index and nextPage advances it, and each
 * then calls refresh. parseData reads the page number and list from the reply. handleRefresh then
 * sends that list to the PageView as either a first page or a further page, using the page index
 * that parseData just set.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceLogDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class InvoiceLogListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    private var page: Int = 0
    private var page_count: Int = 20
    /**
     * Invoice whose log is loaded. Set it before firstPage, because a null id is sent as an empty
     * invoiceid.
     */
    var id: String? = null

    override fun firstPage() {
        page = 0
        refresh()
    }


    override fun nextPage() {
        // Advance to the page after the current one and load it
        page++
        refresh()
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


    override fun getMethod(): String {
        return "PP.AppInvoice.get_operatormsg"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["page_num"] = page
        params["invoiceid"] = id ?: ""

        params["page_count"] = page_count

        return params
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = view as PageView<Any>
        observable?.flatMap { data -> Observable.just(data as List<Any>) }?.subscribe(object : RxSubscriber<List<Any>>() {
            override fun _onNext(t: List<Any>) {
                // The page index here is the value parseData read from the reply. If the reply has
                // no page data it is 0, and the list is delivered as a first page.
                if (page == 0) {
                    view.onFirstPageSuccess(t)
                } else {
                    view.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String) {
                // Undoes the increment from nextPage on failure, never below 0, so retrying asks
                // for the same page.
                if (page > 0) page--
                view.onFail(msg)
            }

        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)

        val dataEntity = JSONExtension.parseObject(json, InvoiceLogDataEntity::class.java)
        // The page number comes from the page.page field of the reply and defaults to 0 when that
        // field is absent.
        page = dataEntity.page?.page ?:0
        return Observable.just(dataEntity.list)
    }

}

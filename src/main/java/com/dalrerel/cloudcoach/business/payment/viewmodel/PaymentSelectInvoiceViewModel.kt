/*
 * Pages through the invoice list for selection from a payment screen. firstPage, nextPage and
 * upPage move the page field and call refresh. getParams sends that page along with the search and
 * filter text. parseData replaces page with the page number in the reply before returning its
 * list, and handleRefresh then uses page to choose between the view's first-page and next-page
 * callbacks.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class PaymentSelectInvoiceViewModel
/**
 * 构造
 *
 * @param baseView
 */
(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    var isFirst: Boolean = false
    private var page: Int = 0
    private var page_count: Int = 20
    var filter: String? = ""
    var searchstr: String? = ""

    /**
     * 设置第一页
     */
    override fun firstPage() {
        page = 0
        isFirst = true
        refresh()
    }

    /**
     * 设置翻页
     */
    override fun nextPage() {
        page++
        isFirst = false
        refresh()
    }

    /**
     * 加载前一页，如果前一页为0，则加载第一页
     */
    override fun upPage() {
        page--
        if (page <= 0) {
            page = 0
        }
        refresh()
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["page_num"] = page
        map["page_count"] = page_count
        // Calling toString on a null searchstr or filter yields the text "null", not an empty
        // string.
        map["searchstr"] = searchstr.toString()
        map["filter"] = filter.toString()
        map["ismyapprove"] = ""
        map["ismyapproveun"] = ""
        map["is_sel"] = "1"
        return map
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = this.view as PageView<Any>
        observable?.flatMap { o -> Observable.just(o as List<Any>) }?.subscribe(object : RxSubscriber<List<Any>>() {
            override fun _onNext(t: List<Any>?) {
                if (page == 0) {
                    view.onFirstPageSuccess(t)
                } else {
                    view.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val entity = JSONExtension.parseObject(json, InvoiceDataEntity::class.java)
        // The server's page number replaces the local count. If nextPage moves from 2 to ask for
        // page 3 and the reply has page_num 3, page stays 3. If the reply lacks page info, page
        // resets to 0, so the result is shown as a first page.
        page = entity?.page?.page_num ?: 0
        return Observable.just(entity.list)

    }

    override fun getMethod(): String = "PP.AppInvoice.getinvoicelist"
}

/*
 * Fetches the contract list from "PP.AppContract.getContractList" one page at a time and hands
 * each page to a paging view. The paging methods move a shared page counter and call refresh.
 * getParams sends that counter with the filter fields. parseData overwrites the counter from the
 * response, and handleRefresh reads it to choose between the first-page and next-page callbacks.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectContractEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import io.reactivex.rxjava3.core.Observable

class InvoiceSelectContractViewModel(baseView:BaseView):CommFilterViewModel(baseView),PageLoad{
    var isFirst =false
    /**
     * Zero-based page index. The paging methods change it, and the value parsed back from each
     * response replaces it.
     */
    private var page = 0
    private var page_count = 20
    /**
     * Filter fields sent as-is on the next request; callers set them before calling firstPage.
     */
    var clientid: String? = ""
    var status: String? = ""
    var searchstr: String? = ""
    override fun firstPage() {
        page =0
        isFirst =true
        refresh()
    }

    override fun nextPage() {
        page += 1
        isFirst =false
        refresh()
    }

    /**
     * Steps back one page but never below zero: from 1 or from 0 the request goes out for page 0.
     */
    override fun upPage() {
        page -= 1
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

    override fun getMethod(): String {
        return "PP.AppContract.getContractList"
    }

    override fun getParams(): MutableMap<String, Any> {
        val paramsMap = HashMap<String, Any>()
        paramsMap["token"] = getToken()
        paramsMap["page_num"] = page
        paramsMap["page_count"] = page_count
        // Kotlin's toString on a null String gives the text "null", so a null field is sent as
        // "null" rather than left out.
        paramsMap["searchstr"] = searchstr.toString()
        paramsMap["clientid"] = clientid.toString()
        paramsMap["status"] = status.toString()
        return paramsMap
    }

    /**
     * The attached view must be a PageView. Each emission must be a List, since it is cast before
     * delivery.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val _baseView: PageView<Any> = getView() as PageView<Any>
        observable?.flatMap{Observable.just(it as List<Any>)}?.subscribe(object : RxSubscriber<List<Any>>(){
            override fun _onNext(t: List<Any>) {
                // Page 0 replaces the list and any other page appends to it, judged by the counter
                // at the moment the result arrives.
                if(page == 0){
                    _baseView.onFirstPageSuccess(t)
                }else{
                    _baseView.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String) {
                _baseView.onFail(msg)
            }

        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val data = JSONExtension.parseObject(
            json,
            InvoiceSelectContractEntity::class.java
        )
        // The server's page number becomes the local counter, so the next nextPage counts on from
        // the page the server reported.
        page = data.page?.p!!
        return Observable.just(data.list)
    }
}

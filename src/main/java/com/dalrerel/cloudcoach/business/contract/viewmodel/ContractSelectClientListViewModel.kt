/*
 * Pages through a client list for contract selection. firstPage, nextPage and upPage move the page
 * counter and call refresh, and getParams sends that page with the token and page size. parseData
 * reads the reply into ContractSelectClientEntity, passes its list to setIds, adopts the server's
 * page number and emits the list. handleRefresh then routes the list to the PageView as a first or
 * a following page. All of these share page, so the value parseData writes decides which view
 * callback fires.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractSelectClientEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

import io.reactivex.rxjava3.core.Observable

class ContractSelectClientListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    var isFirst = false
    /**
     * This is a zero-based index. parseData overwrites it with the server's page_num, so the next
     * nextPage counts on from what the server actually returned.
     */
    private var page = 0
    private var page_count = 20


    override fun firstPage() {
        page = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        page++
        isFirst = false
        refresh()
    }

    override fun upPage() {
        // Stepping back from page 0 stays at 0, so upPage on the first page reloads that page.
        page--
        if(page<= 0) page = 0
        refresh()
    }


    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["page_num"] = page
        map["page_count"] = page_count
        return map
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as PageView<Any>
        observable
            ?.flatMap {
                Observable.just(it as List<Any>)
            }
            ?.subscribe(object : RxSubscriber<List<Any>>() {
                override fun _onNext(t: List<Any>) {
                    // Because page has already been set from the reply by parseData, a server
                    // page_num of 0 goes to onFirstPageSuccess and any other value goes to
                    // onNextPageSuccess.
                    if(page == 0) view.onFirstPageSuccess(t) else view.onNextPageSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onFail(msg)
                }

            })
    }

    override fun getMethod(): String {
        return "PP.AppContract.getclientlist"
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val conData = JSONExtension.parseObject(json, ContractSelectClientEntity::class.java)
        setIds(conData.list)
        // The server reports the page that was actually returned
        page = conData.page.page_num
        return Observable.just(conData.list)
    }
}

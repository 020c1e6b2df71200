/*
 * Loads contracts page by page through PP.AppContract.getContractList, sending search, department,
 * time, status and amount filters. firstPage, nextPage and upPage change the shared page counter
 * and then call refresh. parseData decodes the reply, passes its list to setIds and replaces page
 * with the page the server reports. handleRefresh hands each emitted list to the PageView, as a
 * first page when page is 0 and as a further page otherwise.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

import io.reactivex.rxjava3.core.Observable

class ContractListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    private var page = 0
    private var page_count = 20
    var searchstr: String? = ""
    var department: String? = ""
    var starttime: String? = ""
    var endtime: String? = ""
    var status: String? = ""
    var isFirst = false
    var startamount: String? = ""
    var endamount: String? = ""
    override fun firstPage() {
        page = 0
        isFirst = true;
        refresh()
    }

    override fun nextPage() {
        page++
        isFirst = false;
        refresh()
    }

    /**
     * Going back never drops below page 0: from page 0, page-- gives -1, which is reset to 0, so
     * the first page is reloaded.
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

    /**
     * Each filter is nullable and goes through toString(), so an empty default is sent as "" but a
     * null value is sent as the text "null".
     */
    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        map["page_num"] = page
        map["page_count"] = page_count
        map["searchstr"] = searchstr.toString()
        map["department"] = department.toString()
        map["starttime"] = starttime.toString()
        map["endtime"] = endtime.toString()
        map["status"] = status.toString()
        map["startamount"] = startamount.toString()
        map["endamount"] = endamount.toString()
        return map
    }

    override fun getMethod(): String {
        return "PP.AppContract.getContractList"
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val entity = JSONExtension.parseObject(json, ContractDataEntity::class.java)
        setIds(entity.list)

        // The server's page number overwrites the local one, so the next nextPage counts up from
        // what the server reported rather than from what was requested.
        page = entity.page.p

        return Observable.just(entity.list)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // view must implement PageView, or this cast throws a ClassCastException.
        val pageView = view as PageView<Any>
        observable?.flatMap { o -> Observable.just(o as List<Any>) }
            ?.subscribe(object : RxSubscriber<List<Any>>() {
                override fun _onNext(t: List<Any>) {
                    // page is read when the list arrives, so a reply that reset page to 0 is shown
                    // as a first page.
                    if (page == 0)
                        pageView.onFirstPageSuccess(t)
                    else
                        pageView.onNextPageSuccess(t)
                }

                override fun _onError(msg: String) {
                    pageView.onFail(msg)
                }

            })
    }
}

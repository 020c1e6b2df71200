/*
 * Loads the receivable list page by page and keeps the totals for each type. firstPage and
 * nextPage set the page counter and call refresh. getParams sends that page with page_count, the
 * keyword and getKey's type. parseData stores the reply's page number and three totals, posts the
 * result on EventBus and emits the entries. handleRefresh passes them to the PageView as a first
 * or later page. The page counter is shared by these steps and is stepped back on failure.
 */
package com.dalrerel.cloudcoach.business.receivable.viewmodel

import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity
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

open class ReceivableListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad{

    var page_count:Int=20
    /**
     * Zero-based; 0 makes handleRefresh call onFirstPageSuccess.
     */
    var page:Int= 0
    var allCount=0
    var contractCount=0
    var invoiceCount=0
    var isFirst=false
    var searchstr:String=""
    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getMethod(): String {
        return "PP.AppReceivable.receivablelist"
    }

    override fun getParams(): Map<String, Any> {
        val params=HashMap<String, Any>()
        params["token"]=getToken()
        params["page_num"]= page
        params["page_count"]=page_count
        params["keyword"]= searchstr.toString()
        params["type"]=getKey()
        return params
    }

    // Value sent as the "type" request parameter
    open fun getKey(): String{
        return "all"
    }

    override fun handleRefresh(observable: Observable<Any>?) {

        val refreshView: PageView<Any?> = this.getView() as PageView<Any?>
        observable?.flatMap { Observable.just(it as List<Any?>) }
            ?.subscribe(object : RxSubscriber<List<Any?>?>() {

                override fun _onNext(result: List<Any?>?) {
                    if (page == 0) {
                        refreshView.onFirstPageSuccess(result)
                    } else {
                        refreshView.onNextPageSuccess(result)
                    }
                }

                override fun _onError(msg: String?) {
                    // Undoes nextPage's increment, so the next nextPage asks for the same page
                    // again; for example, page 3 fails, page becomes 2, and nextPage then requests
                    // 3. Page 0 is never decremented.
                    if (page > 0) page--
                    refreshView.onFail(msg)
                }

            })

    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val result: ReceivableDataListEntity? =JSONExtension.parseObject(json,
            ReceivableDataListEntity::class.java)
        setIds(result?.list)
        // The reply's page_num replaces the local counter, and a missing page block resets it to
        // 0.
        page = result?.page?.page_num?:0
        allCount = result?.total?:0
        contractCount = result?.contracttotal?:0
        invoiceCount = result?.invoicetotal?:0
        // Posted on every parse, page loads included, so listeners get the latest totals; the
        // result may be null.
        EventBus.getDefault().post(Event.OnBackRefreshReceivableTitleData(result))
        return Observable.just<Any>(result?.list!!)
    }

    override fun firstPage() {
        // Resetting to 0 makes getParams request the first page and handleRefresh call
        // onFirstPageSuccess.
        page=0
        isFirst=true
        refresh()
    }

    override fun nextPage() {
        // Incremented before refresh so that getParams sends the following page.
        page += 1
        isFirst=false
        refresh()
    }

    override fun upPage() {
        TODO("Not yet implemented")
    }
}

/*
 * Lists the update log of either a contract or a payment, chosen by isPayment. The flag picks the
 * method name, whether id is sent as contractid or paymentid, and whether the reply's list or data
 * field is returned. firstPage and nextPage move the shared page counter and call refresh. On an
 * error, handleRefresh steps the page back before reporting the failure.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractLogDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

import io.reactivex.rxjava3.core.Observable

open class ContractLogListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    var page = 0
    var page_count = 20
    var id: String? = null
    /**
     * Only true selects the payment log; false and null both fall through to the contract log.
     */
    var isPayment: Boolean? = false
    override fun firstPage() {
        page = 0
        refresh()
    }

    override fun nextPage() {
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

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        if (isPayment == true) {
            map["token"] = token
            map["page_num"] = page
            // A null id is sent as an empty string, so the request always carries the key.
            map["paymentid"] = if (null == id) "" else id!!
            map["page_count"] = page_count
        } else {
            map["token"] = token
            map["page_num"] = page
            map["contractid"] = if (null == id) "" else id!!
            map["page_count"] = page_count
        }


        return map
    }

    override fun getMethod(): String {
        if (isPayment == true){
            return "PP.AppInvoicePayment.getupdatemsg"
        }else{
            return "PP.AppContract.ContractUpdatemsg"
        }

    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val pageView = view as PageView<Any>
        observable?.flatMap { o -> Observable.just(o as List<Any>) }
            ?.subscribe(object : RxSubscriber<List<Any>>() {
                override fun _onNext(t: List<Any>) {
                    if (page == 0)
                        pageView.onFirstPageSuccess(t)
                    else
                        pageView.onNextPageSuccess(t)
                }

                override fun _onError(msg: String) {
                    // This rolls back a failed nextPage: if loading page 2 fails, page returns to
                    // 1, so the next nextPage asks for page 2 again. Page 0 is left as is.
                    if (page > 0) page--
                    pageView.onFail(msg)
                }

            })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val entity = JSONExtension.parseObject(json, ContractLogDataEntity::class.java)

        // Taken from the server reply; a missing page keeps the page that was asked for.
        page = entity.page.page ?: page
        // The two reply kinds keep their rows in different fields: payment logs in list and
        // contract logs in data.
        if (isPayment == true) {
            return Observable.just(entity.list)
        } else {
            return Observable.just(entity.data)
        }

    }
}

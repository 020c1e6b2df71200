/*
 * Loads the audit log of one invoice. getParams sends the token and the invoice id held in id to
 * the method named by getMethod. parseData turns the JSON reply into an InvoiceAuditDataEntity,
 * and handleRefresh hands each parsed item to the view through its refresh callbacks.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceAuditDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

open class InvoiceAuditLogListViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    override fun getMethod(): String {
        return "PP.AppInvoice.get_checkinvoice"
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    /**
     * getParams reads this each time it runs, and a null id is sent as an empty invoiceid.
     */
    var id: String? = null

    override fun getParams(): MutableMap<String, Any> {
        var map = HashMap<String, Any>()

        map.put("token", getToken())
        map.put("invoiceid", id ?: "")
        return map
    }

    /**
     * The cast throws ClassCastException unless the view is a RefreshItemView. flatMap re-emits
     * each item unchanged, and a null observable means nothing is subscribed.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshItemView<Any>
        observable?.flatMap {
            Observable.just(it)
        }?.subscribe(object : RxSubscriber<Any>() {
            override fun _onNext(t: Any) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * The raw reply is logged at debug level, then wrapped as the single item of a new Observable.
     */
    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json)
        return Observable.just(JSONExtension.parseObject(json, InvoiceAuditDataEntity::class.java))
    }
}

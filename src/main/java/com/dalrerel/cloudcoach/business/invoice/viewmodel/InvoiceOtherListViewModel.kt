/*
 * Fetches the records related to one invoice, reusing ContractOtherListViewModel for the invoice
 * id and request plumbing. invoiceType picks one of two paths. The value "3" parses the reply as
 * InvoiceOtherReceivableDataEntity and reports through LoadItemView callbacks. Every other value
 * parses it as InvoiceOtherDataEntity and reports through RefreshItemView callbacks. parseData and
 * handleRefresh both check invoiceType, so it has to stay the same between setting up a request
 * and receiving its reply.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractOtherListViewModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherDataEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherReceivableDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

class InvoiceOtherListViewModel(baseView: BaseView) : ContractOtherListViewModel(baseView) {

    /**
     * Chooses the reply type and the view callbacks. Only the exact string "3" takes the
     * receivable path, and the empty default takes the other path.
     */
    var invoiceType: String = ""

    override fun getMethod(): String {
        return "PP.AppInvoice.get_invoice_related_data"
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        // The id comes from the parent class. A null id is sent as an empty string, and no paging
        // parameters are added.
        params["invoiceid"] = id ?: ""
        return params
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        // For example, invoiceType = "3" yields a receivable entity, which handleRefresh below
        // casts back in its matching branch.
        if (invoiceType == "3") {

            val dataEntity = JSONExtension.parseObject(json, InvoiceOtherReceivableDataEntity::class.java)
            return Observable.just(dataEntity)
        } else {

            val dataEntity = JSONExtension.parseObject(json, InvoiceOtherDataEntity::class.java)
            return Observable.just(dataEntity)
        }
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        if (invoiceType == "3") {
            // In this branch the attached view has to implement LoadItemView. Otherwise the cast
            // throws before anything is subscribed.
            val view = view as LoadItemView<InvoiceOtherReceivableDataEntity>
            observable?.flatMap { data -> Observable.just(data as InvoiceOtherReceivableDataEntity) }?.subscribe(object : RxSubscriber<InvoiceOtherReceivableDataEntity>() {
                override fun _onNext(t: InvoiceOtherReceivableDataEntity) {
                    view.loadComplete(t)

                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }

            })
        } else {

            // In the other branch the view has to implement RefreshItemView, and results arrive
            // through refreshComplete or refreshFail.
            val view = view as RefreshItemView<InvoiceOtherDataEntity>
            observable?.flatMap { data -> Observable.just(data as InvoiceOtherDataEntity) }?.subscribe(object : RxSubscriber<InvoiceOtherDataEntity>() {
                override fun _onNext(t: InvoiceOtherDataEntity) {
                    view.refreshComplete(t)

                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

            })
        }

    }

}

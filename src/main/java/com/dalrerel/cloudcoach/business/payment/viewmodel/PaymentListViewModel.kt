/*
 * Drives the payment screens by posting JSON requests, each carrying the session token, and
 * passing the parsed results to the view the screen supplies. The paged list works like this:
 * firstPage or nextPage adjusts page and calls refresh, getParams builds the request body,
 * parseData turns the reply into a list and resets page from it, and handleRefresh sends that list
 * to the first-page or next-page callback. Every other method is a one-shot call. It casts
 * getView() to the interface it reports through, posts one method name, turns the reply back into
 * JSON and parses it into a model before calling the view. The hosting view must therefore
 * implement each interface a screen uses.
 */
package com.dalrerel.cloudcoach.business.payment.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableTypeEntity
import com.dalrerel.cloudcoach.business.payment.model.InvoiceCollectionProductModel
import com.dalrerel.cloudcoach.business.payment.model.PaymentDataEntity
import com.dalrerel.cloudcoach.business.payment.model.PaymentEditeEntity
import com.dalrerel.cloudcoach.business.payment.model.PaymentTypeEntity
import com.dalrerel.cloudcoach.business.payment.model.WriteoffTypeEntity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadDetailItemView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.LoadTypeView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

import io.reactivex.rxjava3.core.Observable

/**
 * Holds the paging and search state for the payment list, plus the one-shot lookups and save calls
 * used by the payment screens.
 */
open class PaymentListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), PageLoad {
    /**
     * Zero-based page counter. It is sent as page_num, and handleRefresh uses it to choose the
     * first-page or next-page callback, so 0 means the first page.
     */
    var page: Int = 0
    /**
     * Page size sent with every list request; nothing in this code changes it.
     */
    var page_count: Int = 20
    /**
     * Nullable: if it is set to null, getParams sends the text "null" because of toString.
     */
    var keyword: String? = ""
    var filter: String? = ""

    /**
     * Server method names posted by the one-shot calls below; each is sent exactly as written.
     */
    companion object {
        const val GET_INVOICE_TYPE = "PP.AppCommInterface.getinvoicetype"
        const val UPDATE_PAYMENT_SHOW = "PP.AppInvoicePayment.update_payment_show"
        const val ADD_PAYMENT = "PP.AppInvoicePayment.addPayment"
        const val GET_RECEIVABLE_STATUS = "PP.AppCommInterface.getreceivableways"
        const val PRODUCT_METHOD = "PP.AppInvoicePayment.new_getall_payment_product"
        const val GET_PAYMENT_NUMBER = "pp.appcomminterface.getpaymentnumber"
        const val GET_PAYMENT_STATUS = "PP.AppCommInterface.paymentstatus"
        const val GET_WRITEOFF_STATUS = "PP.AppCommInterface.writeoffstatus"
        const val UPDATE_PAYMENT = "PP.AppInvoicePayment.update_payment"
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    /**
     * Method name for the paged payment list, the request whose body getParams builds.
     */
    override fun getMethod(): String {
        return "PP.AppInvoicePayment.get_payment_list"
    }

    /**
     * Resetting to 0 first makes the request ask for page 0 and makes handleRefresh report
     * onFirstPageSuccess.
     */
    override fun firstPage() {
        page = 0
        refresh()
    }

    /**
     * Increments before refresh so getParams already sends the next number, for example 2 becomes
     * 3; handleRefresh undoes this if the request fails.
     */
    override fun nextPage() {
        page++
        refresh()
    }

    override fun upPage() {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        // token, page, size, keyword and filter are sent on every list request, so changing
        // keyword or filter and calling firstPage restarts the search from page 0.
        params["token"] = token
        params["page_num"] = page
        params["page_count"] = page_count
        params["keyword"] = keyword.toString()
        params["filter"] = filter.toString()
        return params
    }

    /**
     * The reply is cast to a list of items. If the observable is null, nothing is subscribed and
     * the view gets no callback at all.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as PageView<Any>
        observable
            ?.flatMap { data -> Observable.just(data as List<Any>) }
            ?.subscribe(object : RxSubscriber<List<Any?>>() {
                override fun _onNext(t: List<Any?>) {
                    // The choice uses page at delivery time, which parseData may already have
                    // replaced with the server's page_num.
                    if (page == 0) {
                        view.onFirstPageSuccess(t)
                    } else {
                        view.onNextPageSuccess(t)
                    }
                }

                override fun _onError(msg: String) {
                    // Rolls back nextPage's increment, for example 3 back to 2, so a retry asks
                    // for the same page; page 0 stays 0.
                    if (page > 0) page--
                    view.onFail(msg)
                }
            })
    }

    override fun parseData(json: String): Observable<Any> {
        // Logs the raw reply JSON before parsing.
        Log.d("**************", json)
        val data = JSONExtension.parseObject(json, PaymentDataEntity::class.java)
        // Passes the page's items, which may be null, to setIds before they reach the view.
        this.setIds(data?.list)
        // Replaces the local counter with the server's page_num, or 0 when the reply has no page
        // block, so the next nextPage continues from the server's number.
        page = data?.page?.page_num ?: 0
        return Observable.just<Any>(data?.list)
    }

    /**
     * Same request as getPaymentEditeData; only the model the reply is parsed into, and the view
     * type expected, differ.
     */
    fun getNewPaymentEditeData(paymentid: String?) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            this["paymentid"] = paymentid.toString()
        }
        val view = getView() as LoadDetailItemView<InvoiceCollectionProductModel>
        // The reply is turned back into JSON and parsed into the typed model, so any fields the
        // model lacks are dropped at this step.
        doPostNoDialog(UPDATE_PAYMENT_SHOW, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        InvoiceCollectionProductModel::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<InvoiceCollectionProductModel>() {
                override fun _onNext(t: InvoiceCollectionProductModel) {
                    view.loadDetailComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Loads the payment being edited as a PaymentEditeEntity and reports through the same
     * loadDetailComplete and loadFail callbacks as getNewPaymentEditeData.
     */
    fun getPaymentEditeData(paymentid: String?) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            this["paymentid"] = paymentid.toString()
        }
        val view = getView() as LoadDetailItemView<PaymentEditeEntity>
        doPostNoDialog(UPDATE_PAYMENT_SHOW, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        PaymentEditeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<PaymentEditeEntity>() {
                override fun _onNext(t: PaymentEditeEntity) {
                    view.loadDetailComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Fetches the products for an id and type as InvoiceSelectProductModel items and delivers the
     * list through loadComplete.
     */
    fun getproductData(id: String?, type: String?) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            // A null id is sent as an empty value, while a null type on the next line is sent as
            // the text "null".
            this["id"] = id ?: ""
            this["type"] = type.toString()
        }
        val view = getView() as LoadListView<InvoiceSelectProductModel>
        doPostNoDialog(PRODUCT_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(data),
                        InvoiceSelectProductModel::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<List<InvoiceSelectProductModel?>>() {
                override fun _onNext(t: List<InvoiceSelectProductModel?>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Same request and parameters as getproductData, but the reply array is parsed into
     * InvoiceCollectionProductModel items.
     */
    fun getPaymentProductData(id: String?, type: String?) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            this["id"] = id ?: ""
            this["type"] = type.toString()
        }
        val view = getView() as LoadListView<InvoiceCollectionProductModel>
        doPostNoDialog(PRODUCT_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(data),
                        InvoiceCollectionProductModel::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<List<InvoiceCollectionProductModel?>>() {
                override fun _onNext(t: List<InvoiceCollectionProductModel?>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Fetches the receivable ways, and failures go to refreshFail. A screen that also calls
     * getPaymentStatus receives both results through refreshComplete and must tell them apart by
     * type, ReceivableTypeEntity versus PaymentTypeEntity.
     */
    fun getReceivableWaysType() {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
        }
        val view = getView() as RefreshItemView<Any>
        doPostNoDialog(GET_RECEIVABLE_STATUS, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        ReceivableTypeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<ReceivableTypeEntity>() {
                override fun _onNext(t: ReceivableTypeEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Fetches a payment number using only the token.
     */
    fun getPaymentNumber() {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
        }
        val view = getView() as DelView
        doPostNoDialog(GET_PAYMENT_NUMBER, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                JSONExtension.toJSONString(data)

                // Parses data.toString() as a String, and that string is what reaches the view.
                Observable.just(
                    JSONExtension.parseObject(
                        data.toString(),
                        String::class.java
                    )
                )
            }
        ?.subscribe(object : RxSubscriber<String>() {
            // The number arrives through DelView's delete callbacks, so the screen must treat
            // onDelSuccess as the arrival of the number and onDelFail as a lookup failure.
            override fun _onNext(t: String) {
                view.onDelSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onDelFail(msg)
            }
        })


    }


    /**
     * Fetches the invoice types as an InvoiceTypeEntity and delivers them through loadComplete.
     */
    fun getInvoiceType() {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
        }
        val view = getView() as LoadItemView<Any>
        doPostNoDialog(GET_INVOICE_TYPE, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        InvoiceTypeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<InvoiceTypeEntity>() {
                override fun _onNext(t: InvoiceTypeEntity) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Fetches the payment statuses as a PaymentTypeEntity through the same RefreshItemView
     * callbacks used by getReceivableWaysType.
     */
    fun getPaymentStatus() {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
        }
        val view = getView() as RefreshItemView<Any>
        doPostNoDialog(GET_PAYMENT_STATUS, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        PaymentTypeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<PaymentTypeEntity>() {
                override fun _onNext(t: PaymentTypeEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
    }

    /**
     * Success uses loadTypeComplete, but failure uses loadFail, the same error callback as
     * getInvoiceType and the product loaders.
     */
    fun getWriteoffStatus() {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
        }
        val view = getView() as LoadTypeView<Any>
        doPostNoDialog(GET_WRITEOFF_STATUS, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(data),
                        WriteoffTypeEntity::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<WriteoffTypeEntity>() {
                override fun _onNext(t: WriteoffTypeEntity) {
                    view.loadTypeComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Both lists are embedded whole in one JSON body beside the token; each map becomes a JSON
     * object with its keys unchanged.
     */
    fun addReceivableData(
        paymentdata: ArrayList<HashMap<String, Any>>,
        productdata: ArrayList<HashMap<String, Any>>
    ) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            this["paymentdata"] = paymentdata
            this["productdata"] = productdata
        }
        val view = getView() as AddView
        // Posted with doPost rather than doPostNoDialog, unlike the lookups above. The reply is
        // passed to the view only as its toString text.
        doPost(ADD_PAYMENT, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(data.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view.onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onAddFail(msg)
                }
            })
    }

    /**
     * Same body shape as addReceivableData but posted to UPDATE_PAYMENT.
     */
    fun updateReceivableData(
        paymentdata: ArrayList<HashMap<String, Any>>,
        productdata: ArrayList<HashMap<String, Any>>
    ) {
        val params = HashMap<String, Any>().apply {
            this["token"] = token
            this["paymentdata"] = paymentdata
            this["productdata"] = productdata
        }
        val view = getView() as AddView
        doPost(UPDATE_PAYMENT, JSONExtension.toJSONString(params))
            ?.flatMap { data ->
                Observable.just(data.toString())
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    // Shares onAddSuccess and onAddFail with addReceivableData, so the view cannot
                    // tell an update from an add by the callback alone.
                    view.onAddSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onAddFail(msg)
                }
            })
    }
}

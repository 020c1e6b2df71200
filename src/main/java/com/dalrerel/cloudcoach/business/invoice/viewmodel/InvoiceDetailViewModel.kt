/*
 * Drives an invoice detail screen. It loads one invoice by id, runs actions on it (recall,
 * invalid, lock, unlock, owner change, apply, pass and refuse) and fetches the invoice type and
 * status lists. Loading goes through getParams and parseData, and its result reaches the view as a
 * LoadItemView. Each action builds a map holding the token and invoiceid and hands it to exePost,
 * which reports to the view as a RefreshItemView. Because one view object is cast to both
 * interfaces, a call whose cast does not match the view's actual type throws ClassCastException.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDetailDataEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceStatusEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

class InvoiceDetailViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {
    /**
     * Server method names, one per action or lookup, that are passed to exePost or doPostNoDialog.
     */
    companion object {
        const val LOCK_METHOD = "PP.AppInvoice.upislock"
        const val CHANGE_OWNER_METHOD = "PP.AppInvoice.replace_invoice_principalid"
        const val RECALL_METHOD = "PP.AppInvoice.invoice_recall"
        const val APPLY_METHOD = "PP.AppInvoice.tigger_approval_invoice"
        const val PASS_METHOD = "PP.AppInvoice.accept_invocie"
        const val REFUSE_METHOD = "PP.AppInvoice.refuse_invoice"
        const val INVALID_METHOD = "PP.AppInvoice.upinvoicestatus"
        const val GET_INVOICE_TYPE = "PP.AppCommInterface.getinvoicetype"
        const val GET_INVOICE_STATUS = "PP.AppCommInterface.getinvoicestatus"
    }

    override fun getMethod(): String {
        return "PP.AppInvoice.get_invoice"
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    /**
     * Starts empty, and getParams and every action send a null id as an empty invoiceid.
     */
    var id: String? = ""

    override fun getParams(): MutableMap<String, Any> {
        var map = HashMap<String, Any>()

        map.put("token", getToken())
        map.put("invoiceid", id ?: "")
        return map
    }

    /**
     * Unlike the audit log model, the detail result goes to loadComplete or loadFail rather than
     * the refresh callbacks.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as LoadItemView<Any>
        observable?.flatMap {
            Observable.just(it)
        }?.subscribe(object : RxSubscriber<Any>() {

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

            override fun _onNext(t: Any) {
                view.loadComplete(t)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, InvoiceDetailDataEntity::class.java))
    }

    /**
     * Serializes params to JSON and posts them with doPost. If doPost returns null, nothing is
     * sent to the view. flatMap drops the action's own reply and subscribes to request() instead,
     * so refreshComplete receives what request() emits, not the action response.
     */
    private fun exePost(method: String, params: HashMap<String, Any?>) {
        val view = getView() as RefreshItemView<Any>
        doPost(method, JSONExtension.toJSONString(params))?.let {
            it.flatMap { request() }
                ?.subscribe(object : RxSubscriber<Any>() {
                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }

                    override fun _onNext(t: Any) {
                        view.refreshComplete(t)
                    }
                })
        }
    }

    fun recall() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""

        exePost(RECALL_METHOD, params)
    }

    fun invalid() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""

        exePost(INVALID_METHOD, params)
    }

    /**
     * lock and unlock post to the same LOCK_METHOD and differ only in the islock value, "lock" or
     * "unlock".
     */
    fun lock() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""
        params["islock"] = "lock"
        exePost(LOCK_METHOD, params)
    }

    fun unlock() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""
        params["islock"] = "unlock"
        exePost(LOCK_METHOD, params)
    }

    /**
     * The chosen user id goes in the iprincipal field alongside the invoiceid.
     */
    fun changeOwner(userId: String) {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""
        params["iprincipal"] = userId

        exePost(CHANGE_OWNER_METHOD, params)
    }

    fun apply() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""

        exePost(APPLY_METHOD, params)
    }

    /**
     * A null kpNum is sent as an empty kpnum.
     */
    fun pass(kpNum: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""
        params["kpnum"] = kpNum ?: ""

        exePost(PASS_METHOD, params)
    }

    /**
     * The content text is sent as given, with no null or empty handling.
     */
    fun refuse(content: String) {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["invoiceid"] = id ?: ""
        params["content"] = content

        exePost(REFUSE_METHOD, params)
    }

    /**
     * Posts without the dialog variant. The reply is turned back into a JSON string and parsed
     * into InvoiceTypeEntity. Since loadComplete also receives the detail entity from
     * handleRefresh, the view can tell the two apart only by the type of t.
     */
    fun getInvoiceType() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()

        val view = getView() as LoadItemView<Any>

        doPostNoDialog(GET_INVOICE_TYPE, JSONExtension.toJSONString(params))?.let {
            it.flatMap { Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), InvoiceTypeEntity::class.java)) }
                ?.subscribe(object : RxSubscriber<InvoiceTypeEntity>() {
                    override fun _onNext(t: InvoiceTypeEntity) {
                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.loadFail(msg)
                    }
                })
        }
    }

    /**
     * Same round trip as getInvoiceType, but it parses into InvoiceStatusEntity and reports
     * through refreshComplete, which also receives exePost results.
     */
    fun getInvoiceStatus() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()

        val view = getView() as RefreshItemView<Any>
        doPostNoDialog(GET_INVOICE_STATUS,JSONExtension.toJSONString(params))?.let {
            it.flatMap { Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it),InvoiceStatusEntity::class.java)) }
                ?.subscribe(object :RxSubscriber<InvoiceStatusEntity>(){
                    override fun _onNext(t: InvoiceStatusEntity) {
                        view.refreshComplete(t)
                    }

                    override fun _onError(msg: String?) {
                        view.refreshFail(msg)
                    }
                })
        }
    }
}

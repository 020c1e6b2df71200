/*
 * Shows one payment's write-off details and can submit a write-off. getParams sends the token and
 * the id as paymentid. parseData parses the reply into a WriteoffDetailEntity, and handleRefresh
 * passes it to a RefreshItemView. writeoff posts idArray through exePost, which on success calls
 * request() and gives that result to an AddView. Both flows cast the same view, so the view must
 * implement both interfaces or a ClassCastException is thrown.
 */
package com.dalrerel.cloudcoach.business.writeoff.viewmodel

import com.dalrerel.cloudcoach.business.writeoff.model.WriteoffDetailEntity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

class WriteoffDetailViewModel(baseView: BaseView) : CommFilterViewModel(baseView){

    /**
     * Payment id to load; set it before the detail request is made.
     */
    var id: String? = ""
    /**
     * One map per payment, sent as paymentdata by writeoff.
     */
    var idArray = arrayListOf<HashMap<String, String>>()

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getParams(): MutableMap<String, Any> {
        return hashMapOf<String, Any>().apply {
             put("token",token)
             // A null id is sent as an empty string rather than being left out.
             put("paymentid",id ?: "")
        }
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = view as RefreshItemView<WriteoffDetailEntity>
        observable?.flatMap {
            Observable.just(it  as WriteoffDetailEntity)
        }?.subscribe(object : RxSubscriber<WriteoffDetailEntity>(){
            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }

            override fun _onNext(t: WriteoffDetailEntity?) {
                view.refreshComplete(t)
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json)
        return Observable.just(
            JSONExtension.parseObject(
                json,
                WriteoffDetailEntity::class.java
            )
        )
    }

    override fun getMethod(): String = "PP.AppInvoicePayment.get_payment_data"

    private fun exePost(method: String,params:HashMap<String,Any>){
        val view = view as AddView
        val observable = doPost(method,JSONExtension.toJSONString(params))
        observable?.flatMap {
            // The post's own response is discarded, and the value emitted by request() is what
            // reaches onAddSuccess.
            request()
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

            override fun _onNext(t: Any?) {
                view.onAddSuccess(t)
            }
        })
    }

    /**
     * Uses the same method name and payload shape as WriteOffListHxViewModel.writeoff; idArray
     * must be filled first.
     */
    fun writeoff(){
        val params = hashMapOf<String,Any>().apply {
            put("token",token)
            put("paymentdata", idArray)
        }
        exePost(GET_PAYMENT_WRITEOFF,params)
    }
    companion object {
        var GET_PAYMENT_WRITEOFF = "PP.AppPaymentWriteoff.payment_writeoff"
    }

}

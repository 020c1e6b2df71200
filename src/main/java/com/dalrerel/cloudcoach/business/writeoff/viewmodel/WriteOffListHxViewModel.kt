/*
 * Submits a batch write-off. The caller first fills idArray with one map per payment. writeoff()
 * then posts those maps with the token as a JSON body. The reply, turned into its string form, or
 * the error message goes to the view, which must implement AddView.
 */
package com.dalrerel.cloudcoach.business.writeoff.viewmodel

import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

//  核销
class WriteOffListHxViewModel(baseView: BaseView) : ViewModel(baseView) {
    var idArray = arrayListOf<HashMap<String, String>>()

    fun writeoff() {
        val params = hashMapOf<String,Any>().apply {
            put("token",token)
            put("paymentdata", idArray)
        }
        // The "as" cast throws ClassCastException if the view given to this model is not an
        // AddView.
        val view = view as AddView
        // The result is converted with toString before onAddSuccess, so the view always receives a
        // String.
        doPostNoDialog(GET_PAYMENT_WRITEOFF,JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

            override fun _onNext(t: String?) {
                view.onAddSuccess(t)
            }
        })
    }

    companion object{
        var GET_PAYMENT_WRITEOFF = "PP.AppPaymentWriteoff.payment_writeoff"
    }
}

/*
 * Loads the detail of one receivable. getMethod and getParams name the remote call and pass the
 * token with the id. parseData turns the JSON reply into a ReceivableDetailEntity, and
 * handleRefresh hands that entity, or the error message, to the view. Because getParams reads id
 * when it builds the request, id must be set beforehand.
 */
package com.dalrerel.cloudcoach.business.receivable.viewmodel

import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDetailEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

class ReceivableDetailViewModel(baseView: BaseView) : CommFilterViewModel(baseView){

    var id:String?=""
    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getMethod(): String {
        return "PP.AppReceivable.get_payment_detail"
    }

    override fun getParams(): Map<String, Any> {
        val params=HashMap<String, Any>()
        params["token"]=getToken()
        // A null id is sent as an empty string, so the "id" key is always present.
        params["id"]= id?:""
        return params
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The host view must implement RefreshItemView, or this cast throws before anything is
        // subscribed.
        val refreshView: RefreshItemView<ReceivableDetailEntity?> = this.getView() as RefreshItemView<ReceivableDetailEntity?>
        observable?.flatMap { Observable.just(it as ReceivableDetailEntity) }
            ?.subscribe(object : RxSubscriber<ReceivableDetailEntity?>() {

                // The parsed entity goes to refreshComplete, and error messages from RxSubscriber
                // go to refreshFail.
                override fun _onNext(result: ReceivableDetailEntity?) {
                    refreshView.refreshComplete(result)
                }

                override fun _onError(msg: String?) {
                    refreshView.refreshFail(msg)
                }

            })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        // The raw reply is logged, then parsed and wrapped as a single-item Observable<Any>.
        val result: ReceivableDetailEntity? =JSONExtension.parseObject(json,ReceivableDetailEntity::class.java)
        return Observable.just<Any>(result)
    }


}

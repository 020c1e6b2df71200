/*
 * Fetches one contract's related data for a view that shows a single refreshed item. getParams
 * sends the token and contract id, and parseData turns the JSON reply into one
 * ContractOtherDataEntity. handleRefresh casts each emitted item back to that entity and hands it
 * to refreshComplete, or hands an error message to refreshFail.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import io.reactivex.rxjava3.core.Observable

open class ContractOtherListViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {
    /**
     * Sent as contractid. When it is left null, an empty string is sent instead, so it should be
     * set before the request is built.
     */
    var id: String? = null

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["contractid"] = id ?: ""
        return map
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // This is an unchecked cast, so the view attached to this model must implement
        // RefreshItemView or a ClassCastException is thrown here.
        val view = getView() as RefreshItemView<ContractOtherDataEntity>
        // When observable is null, the safe calls skip subscribing, and the view gets neither
        // callback.
        observable
            ?.flatMap {
                // Items must be ContractOtherDataEntity, as parseData emits. A failed cast inside
                // flatMap becomes an error signal on the stream rather than a value.
                Observable.just(it as ContractOtherDataEntity)
            }
            ?.subscribe(object : RxSubscriber<ContractOtherDataEntity>() {
                override fun _onNext(t: ContractOtherDataEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

            })
    }

    override fun getMethod(): String {
        return "PP.AppContract.getrealtionmsg"
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        return Observable.just(JSONExtension.parseObject(json, ContractOtherDataEntity::class.java))
    }
}

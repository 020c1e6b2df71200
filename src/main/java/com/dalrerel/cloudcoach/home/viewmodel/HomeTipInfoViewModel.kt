/*
 * Requests a list of TipInfoItem for a given type and hands it to a HomeTipInfoView. The type and
 * token are serialised to JSON and posted with doPost, the response is re-serialised and parsed as
 * a list, and the result goes to onLoadComplete or onLoadFail.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.model.TipInfoItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.view.HomeTipInfoView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class HomeTipInfoViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        val INTELLISENSE_METHOD : String= "pp.index.intelliSense_more"
    }

    fun intelliSenseDate(type:String){
        val map = HashMap<String,Any>()
        map["type"] = type
        map["token"] = getToken()
        // The cast happens before doPost, so a view of the wrong type throws before any request is
        // sent.
        val v = getView() as HomeTipInfoView
        doPost(INTELLISENSE_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o),TipInfoItem::class.java)) }
            ?.subscribe(object : RxSubscriber<List<TipInfoItem>>(){
                override fun _onNext(t: List<TipInfoItem>) {
                    // toMutableList copies the parsed list, so the view receives a list it can
                    // modify.
                    v.onLoadComplete(t.toMutableList())
                }

                override fun _onError(msg: String) {
                    v.onLoadFail(msg)
                }

            })
    }
}

/*
 * Loads the preparation data of one visit and delivers it to a refresh-style view. loadData posts
 * to LOAD_METHOD without a dialog, parses the response into a VisitReadyEntity and stamps the
 * requested visit id on it. The companion constants name the preparation sections, and
 * VisitReasonEditViewModel uses VISIT_REASON as its catalog value when saving.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity
import io.reactivex.rxjava3.core.Observable

class VisitReadyViewModel(baseView: BaseView): VisitEditModelViewModel(baseView) {
    companion object{
        const val LOAD_METHOD = "pp.visit.lookVisitReady"
        const val PROMISE = "promise"
        const val VISIT_REASON = "visitreason"
        const val ACTION_PROMISE = "actionpromise"
        const val SPECIAL_ADVANTAGE = "specialadvantage"
        const val UNKNOWN_LIST = "unknownlist"
        const val BASE = "base"
        const val EXPECT = "expect"
    }
    
    fun loadData(visitId: String?){
        val params = HashMap<String, Any?>().apply {
            // A null visit id leaves "id" out, so the request carries only the token.
            if(visitId!=null){
                put("id", visitId)
            }
            put("token", getToken())
        }
        // Unchecked cast: baseView must be a RefreshItemView or the call fails here, before any
        // request is made.
        val view = baseView as RefreshItemView<VisitReadyEntity>
        val observable = doPostNoDialog(LOAD_METHOD, JSONExtension.toJSONString(params))
        // The response value is serialized back to JSON and parsed again, which turns it into a
        // typed VisitReadyEntity.
        observable?.map {
            val jsonString = JSONExtension.toJSONString(it)
            Log.d("************", jsonString)
            // The id comes from the argument rather than the response, so it is null whenever
            // visitId was null.
            JSONExtension.parseObject(jsonString, VisitReadyEntity::class.java).apply { this.id=visitId }
        }?.subscribe(object: RxSubscriber<VisitReadyEntity>(){
            override fun _onNext(data: VisitReadyEntity?) {
                view.refreshComplete(data)
            }

            override fun _onError(error: String) {
                view.refreshFail(error)
            }

        })

    }
}

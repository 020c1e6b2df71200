/*
 * Fetches one visit's summary and hands it to the attached view. loadData posts the visit id and
 * token as JSON. It turns the untyped response back into JSON and parses it into
 * VisitCompleteEntity. It then writes the requested id onto the entity before calling
 * refreshComplete, and any error goes to refreshFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.model.VisitCompleteEntity

class VisitCompleteViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadData(visitId: String?) {
        val params: MutableMap<String, String> = HashMap()
        // A null visitId leaves the visit_id key out entirely, while the detail view model sends
        // an empty string instead.
        if (visitId != null) {
            params["visit_id"] = visitId
        }
        params["token"] = token
        // Unchecked cast: a view that does not implement RefreshItemView throws ClassCastException
        // here, before any request is sent.
        val view = baseView as RefreshItemView<VisitCompleteEntity>
        doPostNoDialog(SUMMARY_METHOD, JSONExtension.toJSONString(params))
            ?.map { s: Any? ->
                val ss = JSONExtension.toJSONString(s)
                Log.d("************", ss)
                // The JSON round trip turns whatever object the response arrives as into the typed
                // entity.
                JSONExtension.parseObject(ss, VisitCompleteEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<VisitCompleteEntity?>() {
                override fun _onNext(t: VisitCompleteEntity?) {
                    // Replaces the id with the one requested; a null response skips this and
                    // reaches the view as null.
                    t?.id = visitId
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    companion object {
        const val SUMMARY_METHOD = "pp.visit.getVisitSummary"
    }
}

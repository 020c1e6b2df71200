/*
 * Fetches the competitors of one project: it posts the token and project id to METHOD, turns the
 * untyped reply into a Competitor and passes that object's list to the view's refreshComplete, or
 * the error message to refreshFail. If doPost returns null, nothing is subscribed and the view
 * gets no callback.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.Competitor

import io.reactivex.rxjava3.core.Observable

class SelectProjectCompetitorViewModel (baseView: BaseView) : ViewModel(baseView){
    fun getList(projectId: String?) {
        val map = HashMap<String, Any?>()
        map["token"] = token
        // A null project id is sent as an empty string rather than left out.
        map["project_id"] = if (projectId == null) "" else projectId
        // The base view must implement RefreshListView of Competitor.ListDTO, or this cast throws.
        val view = view as RefreshListView<Competitor.ListDTO?>
        val observable = doPost(METHOD, JSONExtension.toJSONString(map))
        if (observable != null) {
            // The reply arrives as Any, so it is written back to JSON and parsed again to get a
            // typed Competitor.
            observable.flatMap { any ->
                Observable.just(JSONExtension.parseObject(
                    JSONExtension.toJSONString(any),
                    Competitor::class.java
                ))
            }.subscribe(object : RxSubscriber<Competitor?>() {
                override fun _onNext(list: Competitor?) {
                    // A null Competitor reaches the view as a null list.
                    view.refreshComplete(list?.list)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })
        }
    }

    companion object {
        const val METHOD = "pp.project.project_com_view"
    }
}

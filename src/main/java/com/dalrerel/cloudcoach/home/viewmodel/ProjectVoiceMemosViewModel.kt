/*
 * Searches voice memos for one project by filling in the hooks of VoiceMemosViewModel. It supplies
 * its own remote method name and parameters. loadDetail takes the observable from the inherited
 * request() and passes it to handleRefresh, which sends the list to a LoadListView.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.model.VoiceMemosDetail
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.HashMap

class ProjectVoiceMemosViewModel : VoiceMemosViewModel {
    /**
     * Optional filter; when it is null, project_id is left out of the request parameters entirely.
     */
    var projectId: String? = null

    constructor(baseView: BaseView) : super(baseView) {}

    override fun getMethod(): String {
        return "pp.index.record_search_pro"
    }

    override fun loadDetail() {
        val observable = request()
        handleRefresh(observable)
    }

    override fun getParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        // Only the token is always sent; project_id is added only when set.
        if (projectId != null) {
            params["project_id"] = projectId!!
        }
        return params
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = this.view as LoadListView<VoiceMemosDetail>
        // The cast is unchecked: the response list is passed on as-is, with no conversion of its
        // elements to VoiceMemosDetail.
        observable?.flatMap(Function<Any, ObservableSource<List<VoiceMemosDetail>>> { o ->
            val list = o as List<VoiceMemosDetail>
            Observable.just(list)
        })
            ?.subscribe(object : RxSubscriber<List<VoiceMemosDetail>>() {
                override fun _onNext(voiceMemosDetails: List<VoiceMemosDetail>) {
                    view.loadComplete(voiceMemosDetails)
                }

                // Request or mapping errors reach the view as a string through loadFail.
                override fun _onError(e: String) {
                    view.loadFail(e)
                }
            })
    }
}

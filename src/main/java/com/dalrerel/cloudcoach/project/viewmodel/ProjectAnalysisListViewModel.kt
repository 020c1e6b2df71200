/*
 * Fetches the project analysis list with a token-only request and delivers the parsed items to
 * whichever list view this model is bound to. The overridden hooks supply the method name and
 * parameters, parse the response text into ProjectAnalyseItmEntity objects, and pass the resulting
 * observable to either the load handler or the refresh handler. The two handlers are the same
 * except for which view callbacks they use.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriberNew
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseItmEntity
import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisListViewModel(baseView: BaseView) : CacheViewModel(baseView)  {
    companion object{
        public const final val METHOD = "pp.logicAnalyse.pro_analyse_list"
    }

    /**
     * Only the token is sent, so the request carries no paging or filter fields.
     */
    override fun getParams(): Map<String, Any> {
        val map = HashMap<String,Any>()
        map["token"] =  token
        return map
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // The cast requires the bound view to implement LoadListView; any other view throws
        // ClassCastException before the subscription is made.
        val loadView = view as LoadListView<ProjectAnalyseItmEntity>
        // The emitted value is re-cast to a list without checking its elements, so it has to be
        // the list that parseData built.
        observable?.flatMap { o -> Observable.just(o as List<ProjectAnalyseItmEntity>) }?.subscribe(object : RxSubscriberNew<List<ProjectAnalyseItmEntity>>() {
            override fun _onNext(t: List<ProjectAnalyseItmEntity>?) {
                loadView!!.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                loadView!!.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // Same as the load path, but the bound view must implement RefreshListView.
        val refreshView = view as RefreshListView<ProjectAnalyseItmEntity>
        observable?.flatMap { o -> Observable.just(o as List<ProjectAnalyseItmEntity>) }?.subscribe(object : RxSubscriberNew<List<ProjectAnalyseItmEntity>>() {
            override fun _onNext(t: List<ProjectAnalyseItmEntity>?) {
                refreshView!!.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView!!.refreshFail(msg)
            }
        })
    }

    /**
     * The whole response body is logged before it is parsed as a JSON array, and the full list is
     * emitted as one item.
     */
    override fun parseData(data: String): Observable<Any> {
        Log.d("**********************",data)
        return Observable.just(JSONExtension.parseArray(data, ProjectAnalyseItmEntity::class.java))
    }

    override fun getMethod(): String {
        return METHOD
    }
}

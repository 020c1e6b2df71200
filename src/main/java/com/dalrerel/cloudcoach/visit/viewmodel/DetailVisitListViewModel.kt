/*
 * Overrides CacheViewModel's members for the visit relation list. getMethod and getParams give the
 * request, parseData turns response text into a RelationVisitEntity, and handleLoad or
 * handleRefresh send it to the matching subscriber. Subclasses change only getParams, to filter by
 * customer or contact.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.model.RelationVisitEntity
import io.reactivex.rxjava3.core.Observable

open class DetailVisitListViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    override fun getMethod(): String {
        return "pp.visit.getRelList"
    }

    /**
     * Base parameters are the token and an empty searchkeyval map, so no filter is applied.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params.put("token", getToken())
        val searchkeyval = HashMap<String, Any?>()
        params["searchkeyval"] = searchkeyval
        return params
    }

    /**
     * Logs the raw response, then wraps the parsed entity in a one-item Observable.
     */
    override fun parseData(data: String): Observable<Any> {
        Log.d("*************", data)
        val resp = JSONExtension.parseObject(data, RelationVisitEntity::class.java)
        return Observable.just(resp)
    }

    /**
     * getView must implement LoadItemView. Each item is cast to RelationVisitEntity, and a failed
     * cast becomes an error on the stream.
     */
    override fun handleLoad(data: Observable<Any>?) {
        val view = getView() as LoadItemView<RelationVisitEntity>
        data?.flatMap {
            Observable.just(it as RelationVisitEntity)
        }?.subscribe(DetailVisitListLoadSubscriber(view))
    }

    /**
     * Same as handleLoad, except that it uses RefreshItemView and the refresh subscriber.
     */
    override fun handleRefresh(data: Observable<Any>?) {
        val view = getView() as RefreshItemView<RelationVisitEntity>
        data?.flatMap {
            Observable.just(it as RelationVisitEntity)
        }?.subscribe(DetailVisitListRefreshSubscriber(view))
    }
}

/*
 * Fetches the followup classification list and keeps it in a map keyed by position, so a picker
 * can look entries up by index. parseData turns the response into a list, and handleRefresh casts
 * it, rebuilds the map and passes the list to the view, which is cast to RefreshListView.
 * handleLoad does nothing, so only a refresh fills the data.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import io.reactivex.rxjava3.core.Observable

class FollowupFilterViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    var filterData:HashMap<String, FollowClassifyEntity> = HashMap()

    override fun getMethod(): String {
        return "pp.followup.followup_class_list"
    }

    override fun handleLoad(observable: Observable<Any>?) {
    }

    override fun handleRefresh(observable: Observable<Any>?) {

        val refreshView = view as RefreshListView<FollowClassifyEntity>

        observable?.flatMap {
            Observable.just(it as List<FollowClassifyEntity>)
        }?.subscribe(object : RxSubscriber<List<FollowClassifyEntity>>(){
            override fun _onNext(t: List<FollowClassifyEntity>?) {
                // Cleared first so entries from a longer earlier response do not linger under high
                // keys.
                filterData.clear()
                t?.forEachIndexed { index, followClassifyEntity ->
                    filterData[index.toString()] = followClassifyEntity
                }
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }
        })

    }

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = token
        return map
    }

    /**
     * Returns null for -1, an empty map or an index past the end; with 3 entries, index 3 gives
     * null and index 2 gives the entry under key "2".
     */
    fun getFilterData(index:Int):FollowClassifyEntity? {
        if(index == -1) return null
        if(filterData.size == 0) return null
        if(index >= filterData.size) return null
        return filterData[index.toString()]
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseArray(data, FollowClassifyEntity::class.java))
    }

}

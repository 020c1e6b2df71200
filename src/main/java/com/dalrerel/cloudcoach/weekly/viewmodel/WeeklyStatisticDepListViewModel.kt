/*
 * Loads a department-level weekly statistics list and the department filter options used to narrow
 * it. loadData builds a token-bearing parameter map from the four optional query fields and the
 * current filter string, then posts it as JSON without a dialog. It converts the reply to
 * WeeklyStatisticsDepEntity, records the list's ids and passes the result or error to the view,
 * which must be a WeeklyStatisticsDepListView because of the cast.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.parseObject
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsDepEntity
import com.dalrerel.cloudcoach.weekly.view.WeeklyStatisticsDepListView

import io.reactivex.rxjava3.core.Observable

/**
 * 类描述：周报看板按部门列表页viewmodel
 */
class WeeklyStatisticDepListViewModel(baseView: BaseView) :CommFilterViewModel(baseView){

    /**
     * 加载数据接口
     */
    companion object {
        /**
         * Unlike FILTER_METHOD this is a var in the companion object, so reassigning it changes
         * the endpoint for every instance.
         */
        var METHOD = "pp.weekly.statistical_weekly_single_skip"
        const val FILTER_METHOD = "pp.filtrate.filtrate_dep"
    }

    var skip_type: String? = null
    var skip_value: String? = null
    var key_value: String? = null
    var query_time: String? = null


    override fun getFilterMethod(): String {
        return FILTER_METHOD
    }

    override fun getFilterParams(): HashMap<String, Any> {
        val params = HashMap<String,Any>()
        params["token"] = getToken()
        // A null skip_value becomes an empty string, so the filter request always carries a data
        // entry.
        params["data"] = skip_value?:""
        return params
    }

    override fun loadData() {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        // Each null field is left out of the request rather than sent empty.
        skip_type?.let { params["skip_type"] = it }
        skip_value?.let { params["skip_value"] = it }
        key_value?.let { params["key_value"] = it }
        query_time?.let { params["query_time"] = it }
        params["filtrate"] = getFilterString()
        val v = view as WeeklyStatisticsDepListView
        doPostNoDialog(METHOD, toJSONString(params))
                ?.flatMap {
                    // The reply is turned back into JSON and parsed so it becomes the typed entity
                    // before its ids are recorded.
                    val t = parseObject(toJSONString(it), WeeklyStatisticsDepEntity::class.java)
                    setIds(t.list)
                    Observable.just(t)
                }
                ?.subscribe(object :RxSubscriber<WeeklyStatisticsDepEntity>() {
                    override fun _onNext(t: WeeklyStatisticsDepEntity) {
                        v.onLoadSuccess(t)
                    }
                    override fun _onError(msg: String) {
                        v.onLoadFail(msg)
                    }
                })
    }

}

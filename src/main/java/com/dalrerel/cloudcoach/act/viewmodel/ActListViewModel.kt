/*
 * Fetches the activity list from a remote method and keeps the latest full result in allList so it
 * can be searched locally. parseData turns the JSON reply into a list of ActListEntity. handleLoad
 * and handleRefresh both replace allList with each non-null list they receive before passing it to
 * the view. filter then narrows allList by name without sending a new request, so it only has data
 * once a load or refresh has delivered. getAuditAdd is a separate request that reports the reply's
 * is_add field to an AddView.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import android.text.TextUtils
import android.util.Log

import com.dalrerel.cloudcoach.act.model.ActListEntity
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

class ActListViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    /**
     * Optional name sent as "activityname" by getParams; while it is null the key is left out of
     * the request.
     */
    var activityName : String? = null

    //全部的列表
    protected var allList: ArrayList<ActListEntity> = ArrayList()

    //筛选条件
    protected var filter: HashMap<String, String> = HashMap()

    /**
     * baseView must implement LoadListView, or the cast throws ClassCastException; each emitted
     * value is cast to List<ActListEntity> before reaching the subscriber.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val loadView = baseView as LoadListView<ActListEntity>
        observable?.flatMap { t: Any ->
            Observable.just(t as List<ActListEntity>) }
            ?.subscribe(object : RxSubscriber<List<ActListEntity?>?>() {
                override fun _onNext(list: List<ActListEntity?>?) {
                    val _l = list as List<ActListEntity>?
                    if (_l != null) {
                        // Clearing before addAll replaces the cache instead of appending to it. A
                        // null list keeps the previous cache but is still passed to loadComplete
                        // as null.
                        allList.clear()
                        allList.addAll(_l)
                    }
                    loadView.loadComplete(_l)
                }

                override fun _onError(msg: String) {
                    loadView.loadFail(msg)
                }
            })
    }

    /**
     * Same flow as handleLoad, but the result and any error go to a RefreshListView.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView = baseView as RefreshListView<ActListEntity>
        observable?.flatMap { t: Any -> Observable.just(t as List<ActListEntity>) }
            ?.subscribe(object : RxSubscriber<List<ActListEntity>>() {
                override fun _onNext(list: List<ActListEntity>?) {
                    if (list != null) {
                        allList.clear()
                        allList.addAll(list)
                    }
                    refreshView.refreshComplete(list)
                }

                override fun _onError(msg: String) {
                    refreshView.refreshFail(msg)
                }
            })
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    /**
     * token is always sent; with activityName "Run" the map is {token, activityname: "Run"}.
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        if(activityName!=null){
            params["activityname"] = activityName!!
        }
        return params
    }

    /**
     * The reply is expected to be a JSON array, and each element is mapped onto ActListEntity.
     */
    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json)
        return Observable.just<Any>(JSONExtension.parseArray(json, ActListEntity::class.java))
    }


    /**
     * Matching is a case-sensitive substring test on activityname: keyword "yoga" matches "Morning
     * yoga" but not "Yoga class", and entries with a null name are skipped. An empty keyword emits
     * allList itself, the same list object that later loads clear and refill, rather than a copy.
     */
    fun filter(keyword: String) {
        val refreshView = view as RefreshListView<ActListEntity>
        Observable.just(keyword)
            .flatMap { t: String ->
                if (!TextUtils.isEmpty(keyword)) { //有筛选的操作

                    val search_result = java.util.ArrayList<ActListEntity>()
                    for (item in allList) {
                        if(null != item.activityname && item.activityname!!.contains(keyword)){
                            search_result.add(item)
                        }
                    }
                    Observable.just(search_result as MutableList<ActListEntity>)
                } else { //无筛选的操作
                    Observable.just(allList)
                }
            }
            .subscribe(object : RxSubscriber<List<ActListEntity?>?>() {
                override fun _onNext(t: List<ActListEntity?>?) {
                    refreshView.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    refreshView.refreshFail(msg)
                }
            })
    }

    /**
     * Only the token is posted. The reply is serialized back to a JSON string and parsed as a map,
     * and map["is_add"].toString() yields "null" when the key is absent.
     */
    fun getAuditAdd() {
        val params = HashMap<String, Any?>()
        params["token"] = token
        val view = baseView as AddView
        doPost(GET_AUDIT_METHOD, JSONExtension.toJSONString(params))
                ?.map { t -> JSONExtension.toJSONString(t) }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        val map = JSONExtension.parseMap(t)
                        view.onAddSuccess(map["is_add"].toString())
                    }

                    override fun _onError(msg: String) {
                        view.onAddFail(msg)
                    }
                })
    }


    companion object {
        /**
         * Remote method names passed as the first argument to the post calls.
         */
        const val LIST_METHOD = "pp.activity.activityList"
        const val GET_AUDIT_METHOD = "pp.activity.get_audit"
    }

}

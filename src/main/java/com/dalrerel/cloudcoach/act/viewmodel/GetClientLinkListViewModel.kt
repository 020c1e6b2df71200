/*
 * Loads the client leads recorded for an activity link and filters them locally by name.
 * getMethod, getParams and parseData override the inherited request hooks with the method name,
 * parameters and JSON parsing, and handleLoad and handleRefresh subscribe to the resulting
 * observable and report to the view. Each successful load or refresh replaces the contents of
 * allList, which filter then searches without any new request.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import android.text.TextUtils
import android.util.Log
import com.dalrerel.cloudcoach.act.model.GetClientLinkListEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class GetClientLinkListViewModel constructor(baseView: BaseView) : CacheViewModel(baseView){
    companion object{
        const val LIST_METHOD = "pp.activity.get_activity_link_clue"
    }

    private var activityid:String?=null
    private var linkid: String? = null
    /**
     * Last list received from load or refresh; filter reads it, so filtering before any load
     * yields an empty result.
     */
    protected var allList = ArrayList<GetClientLinkListEntity>()

    protected var filter = HashMap<String, String>()
    override fun handleLoad(observable: Observable<Any>?) {
        val _view = (baseView as LoadListView<GetClientLinkListEntity>)
        // The cast to a list is unchecked; elements are expected to be the GetClientLinkListEntity
        // objects that parseData builds.
        observable?.flatMap { Observable.just(it as List<GetClientLinkListEntity>) }?.subscribe(object: RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                val list = t as List<GetClientLinkListEntity>
                if(null != t){
                    allList.clear()
                    allList.addAll(t)
                }
                _view.loadComplete(list)
            }

            override fun _onError(msg: String) {
                _view.loadFail(msg)
            }
        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val _view = (baseView as RefreshListView<GetClientLinkListEntity>)
        // Same flow as handleLoad, but the results go to the refresh callbacks of a
        // RefreshListView.
        observable?.flatMap { Observable.just(it as List<GetClientLinkListEntity>) }?.subscribe(object: RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                val list = t as List<GetClientLinkListEntity>
                if(null != t){
                    allList.clear()
                    allList.addAll(t)
                }
                _view.refreshComplete(list)
            }

            override fun _onError(msg: String) {
                _view.refreshFail(msg)
            }
        })
    }
    fun getActivityid(): String? {
        return activityid
    }
    fun setActivityid(s: String?){
        activityid = s
    }

    fun getLinkid(): String? {
        return linkid
    }
    fun setLinkid(s: String?){
        linkid = s
    }

    /**
     * token is always sent; activityid and linkid are included only when they have been set.
     */
    override fun getParams(): Map<String, Any> {
        val m = HashMap<String, Any>()
        m.put("token", token)
        if(null != activityid) m.put("activityid", activityid!!)
        if(null != linkid) m.put("linkid", linkid!!)
        return m
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json)
        // The parsed array is wrapped in a single-emission observable, which is what the handlers
        // above receive.
        return Observable.just<Any>(JSONExtension.parseArray(json, GetClientLinkListEntity::class.java))
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    /**
     * Keeps entries whose clue_name contains the keyword, case-sensitively; entries with no
     * clue_name never match. For example "li" keeps "Alice" but not "Li Wei". An empty keyword
     * returns allList itself rather than a copy. Results go through refreshComplete, so the view
     * treats them like a refresh.
     */
    fun filter(keyword: String){
        val _view = (view as RefreshListView<GetClientLinkListEntity>)
        Observable.just<String>(keyword).flatMap(object: Function<String, Observable<List<GetClientLinkListEntity>>> {
            override fun apply(t: String): Observable<List<GetClientLinkListEntity>> {
                val list = ArrayList<GetClientLinkListEntity>()
                if(!TextUtils.isEmpty(t)){
                    for (obj in allList){
                        val clueName = obj.clue_name
                        if(null!= clueName  && clueName?.contains(t)!!){
                            list.add(obj)
                        }
                    }
                    return Observable.just(list)
                }else{
                    return Observable.just(allList)
                }
            }
        })?.subscribe(object: RxSubscriber<Any>(){
            override fun _onNext(t1: Any) {
                val t = t1 as List<GetClientLinkListEntity>
                _view.refreshComplete(t)
            }
            override fun _onError(msg: String) {
                _view.refreshFail(msg)
            }

        })

    }
}

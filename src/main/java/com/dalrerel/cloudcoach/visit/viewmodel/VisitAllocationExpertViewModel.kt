/*
 * Fetches expert users for a visit allocation screen, loads resource types and submits a resource
 * application. Each request posts a JSON-encoded string map through doPost and passes the mapped
 * response to the screen's view interface through RxSubscriber callbacks. The expert list from
 * loadData is cached in allList. filterHaveTime and filter work only on that cache and make no
 * request, so they show nothing useful until loadData has succeeded.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.res.entity.ResTypeEntity
import com.dalrerel.cloudcoach.res.view.ResTypeView
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity
import com.dalrerel.cloudcoach.visit.view.ApplyView
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import java.util.HashMap

class VisitAllocationExpertViewModel(baseView: BaseView): ViewModel(baseView) {

    companion object {
        const val LOAD_EXPERT_METHOD = "pp.resource.get_users_list"
        const val APPLY_RES_METHOD = "pp.resource.apply_resource"
        const val LOAD_RES_TYPE_METHOD = "pp.resource.get_resource_type_arr"
    }

    /**
     * These are request parameters: loadData reads resLevelId, startTime and endTime, and applyRes
     * reads the rest. Each stays "0" until a caller assigns it, and that value is then sent as it
     * is.
     */
    var resLevelId = "0";
    var startTime = "0";
    var endTime = "0"
    var messageId = "0"
    var status = "0";
    var resourceUserId = "0";
    var isAssign = "0";
    var applyNote = "0"

    /**
     * Holds the last parsed expert list. It is replaced only when a loadData response parses to a
     * non-null list, and both filters read from it.
     */
    protected var allList = ArrayList<VisitExpertItemEntity>()

    /**
     * When isHveTime is true, the result is narrowed to experts whose have_time is 1. When it is
     * null or false, the parsed list is emitted unchanged.
     */
    fun loadData(isHveTime: Boolean?) {
        val map = HashMap<String, String>()
        map["token"] = token
        map["resource_type_id"] = resLevelId
        map["visit_data"] = startTime
        map["resource_end_time"] = endTime
        val view = baseView as LoadListView<VisitExpertItemEntity>
        // Because of the safe call, nothing is subscribed when doPost returns null, and the view
        // gets neither callback.
        doPost(LOAD_EXPERT_METHOD, JSONExtension.toJSONString(map))?.map {
            val result = JSONExtension.toJSONString(it)
            Log.d("*******************", result)
            var list = JSONExtension.parseArray<VisitExpertItemEntity>(result, VisitExpertItemEntity::class.java)
            // A null parse leaves the previous cache in place, so with isHveTime true the filter
            // below still runs over the older experts.
            if(list != null) {
                allList.clear()
                allList.addAll(list)
            }
            // This filters the cache: e.g. three experts with have_time 1, 0 and 1 yield a
            // two-item list.
            if(isHveTime == true) {
                list = ArrayList<VisitExpertItemEntity>()
                for(item in allList) {
                    if(item.have_time == 1) {
                        list.add(item)
                    }
                }
            }
            return@map list
        }?.subscribe(object : RxSubscriber<List<VisitExpertItemEntity>?>() {
            override fun _onNext(result: List<VisitExpertItemEntity>?) {
                view.loadComplete(result)
            }

            override fun _onError(errMsg: String?) {
                view.loadFail(errMsg)
            }

        })
    }

    fun loadResType() {
        val view = baseView as ResTypeView
        val map = HashMap<String, String>()
        map["token"] = token
        doPost(LOAD_RES_TYPE_METHOD, JSONExtension.toJSONString(map))?.map {
            val result = JSONExtension.toJSONString(it)
            val list = JSONExtension.parseArray(result, ResTypeEntity::class.java)
            Log.d("*********", result)
            return@map list
        }?.subscribe(object : RxSubscriber<List<ResTypeEntity>?>() {
            override fun _onNext(result: List<ResTypeEntity>?) {
                view.onLoadResTypeSuccess(result)
            }

            override fun _onError(errMsg: String?) {
                view.onLoadResTypeFail(errMsg)
            }
        })
    }

    /**
     * Re-emits from the cache without a request. True keeps experts whose have_time is 1, and
     * false hands back allList itself rather than a copy.
     */
    fun filterHaveTime(isHveTime: Boolean) {
        val view = view as LoadListView<VisitExpertItemEntity>
        Observable.just(isHveTime).flatMap {
            return@flatMap if(isHveTime) {
                val list = ArrayList<VisitExpertItemEntity>()
                for(item in allList) {
                    if(item.have_time == 1) {
                        list.add(item)
                    }
                }
                return@flatMap Observable.just<List<VisitExpertItemEntity>>(list)
            } else {
                Observable.just(allList)
            }
        }.subscribe(object : RxSubscriber<List<VisitExpertItemEntity>>() {
            override fun _onNext(o: List<VisitExpertItemEntity>?) {
                view.loadComplete(o)
            }

            override fun _onError(errMsg: String?) {
                view.loadFail(errMsg)
            }
        })
    }

    /**
     * Keeps experts whose name contains the keyword as a case-sensitive substring and skips
     * experts with a null name, e.g. "an" keeps "Han" but not "Anna". An empty keyword hands back
     * the whole cache.
     */
    fun filter(keyword: String) {
        val view = view as LoadListView<VisitExpertItemEntity>
        Observable.just(keyword).flatMap { key ->
            return@flatMap if(!TextUtils.isEmpty(key)) {
                val list = ArrayList<VisitExpertItemEntity>()
                for(item in allList) {
                    if(item.name?.contains(key) == true) list.add(item)
                }
                Observable.just<List<VisitExpertItemEntity>>(list)
            } else {
                Observable.just(allList)
            }
        }.subscribe(object : RxSubscriber<List<VisitExpertItemEntity>>() {
            override fun _onNext(o: List<VisitExpertItemEntity>?) {
                view.loadComplete(o)
            }

            override fun _onError(errMsg: String?) {
                view.loadFail(errMsg)
            }
        })
    }

    /**
     * Sends the token with messageId, status, resourceUserId, isAssign and applyNote. The response
     * is re-serialised to a JSON string and passed to an ApplyView without parsing.
     */
    fun applyRes() {
        val map = HashMap<String, String>()
        map["token"] = token
        map["messageId"] = messageId
        map["status"] = status
        map["resourceUserId"] = resourceUserId
        map["isAssign"] = isAssign
        map["applyNote"] = applyNote
        val view = baseView as ApplyView
        doPost(APPLY_RES_METHOD, JSONExtension.toJSONString(map))?.map {
            val result = JSONExtension.toJSONString(it)
            Log.d("*******************", result)
            return@map result
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(result: String?) {
                view.onApplySuccess(result)
            }

            override fun _onError(errMsg: String?) {
                view.onApplyFail(errMsg)
            }

        })
    }
}

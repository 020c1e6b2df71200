/*
 * Loads a coach's consultation records for both load-more and pull-to-refresh. getMethod and
 * getParams return the method name and a map holding only the token. parseData turns a response
 * string into one CoachRecordList: it flattens the day groups into a single item list and adds the
 * used and remaining hour totals as text. handleLoad and handleRefresh each subscribe to an
 * observable and pass its CoachRecordList, or an error message, to the matching view callbacks.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.model.CoachRecord
import com.dalrerel.cloudcoach.coach.model.CoachRecordItem
import com.dalrerel.cloudcoach.coach.model.CoachRecordList
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class CoachRecordViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    companion object {
        /**
         * A mutable companion var, so changing it changes what getMethod returns for every
         * instance.
         */
        var COACH_RECORD = "pp.consult.list_consult"
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // The cast is checked at runtime: a view that is not a LoadItemView throws
        // ClassCastException here, before anything is subscribed.
        val view = getView() as LoadItemView<Any>
        // With a null observable nothing is subscribed and the view receives no callback;
        // otherwise each emitted value is cast to CoachRecordList.
        observable?.flatMap { Observable.just(it as CoachRecordList) }?.subscribe(object : RxSubscriber<CoachRecordList>() {
            override fun _onNext(item: CoachRecordList) {
                view.loadComplete(item)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }

        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshItemView<Any>
        // Same pipeline as handleLoad, reporting to the refresh callbacks instead.
        observable?.flatMap { Observable.just(it as CoachRecordList) }?.subscribe(object : RxSubscriber<CoachRecordList>() {
            override fun _onNext(item: CoachRecordList) {
                view.refreshComplete(item)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }

        })
    }

    override fun getMethod(): String {
        return COACH_RECORD
    }

    override fun getParams(): Map<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["token"] = getToken()
        return hashMap
    }

    override fun parseData(data: String): Observable<Any> {
        // For example, two days holding 2 and 3 items give one list of 5 items in day order, each
        // keyed with its day string.
        val coachRecord = JSONExtension.parseObject(data, CoachRecord::class.java)
        val consultList = ArrayList<CoachRecordItem>()
        val remain = CoachRecordList()
        // Day groups whose item list is null contribute no items.
        coachRecord?.list?.forEach { list ->
            list.time_day_str
            // Tag each item with the day it belongs to
            list.list?.forEach { item ->
                item.key = list.time_day_str
            }
            list.list?.let { consultList.addAll(it) }
        }
        // Hour values are written as text with a fixed unit suffix appended.
        remain.usedTime = "${coachRecord.used_hour}小时"
        remain.leftTime = "${coachRecord.left_hour}小时"
        remain.list = consultList
        return Observable.just(remain)
    }

}

/*
 * Supplies a paged consultation list to CacheViewModel's list handling, plus two one-off requests:
 * a remind-time check and a project list. The caller picks a status type through loadData or
 * refresh. getParams sends that type with the token. parseData turns the reply into CoachItem rows
 * and records the per-status counters. handleLoad or handleRefresh then forwards the rows to the
 * matching list-view callbacks.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.model.CoachItem
import com.dalrerel.cloudcoach.coach.view.CoachView
import com.dalrerel.cloudcoach.comm.model.ProjectItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriberNew
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

open class CoachListViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    private val TAG = "CoachListViewModel"

    companion object {
        var LIST_METHOD = "pp.consult.consult_list"
        var PROJECT_LIST_METHOD = "pp.Consult.consult_pro_list"
        var DETAIL_METHOD = "pp.consult.consult_se"
        var CHECK_REMIND_TIME = "pp.consult.whether_consult"

        /**
         * These values are sent as the "type" request parameter; type starts at STATUS_DOING.
         */
        var STATUS_DOING=1
        var STATUS_SUCCESS=2
        var STATUS_COMPLETE=3
    }

    var type:Int= STATUS_DOING;
    /**
     * Set from the last reply that had a "list" key; a counter whose key is missing keeps its
     * previous value.
     */
    var coachCount: Int? = 0

    var count_new :Int ?=0;//新增，
    var count_succeed :Int ?= 0;//确认，
    var count_end :Int ?= 0;//结束


    override fun handleLoad(observable: Observable<Any>?) {
        // The emitted value is cast unchecked to List<CoachItem>, which matches what parseData
        // emits.
        val view = this.view as LoadListView<Any>
        observable
            ?.flatMap { Observable.just(it as List<CoachItem>) }
            ?.subscribe(object : RxSubscriberNew<List<CoachItem>>() {
                override fun _onNext(t: List<CoachItem>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            })

    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = this.view as RefreshListView<Any>
        observable
            ?.flatMap { Observable.just(it as List<CoachItem>) }
            ?.subscribe(object : RxSubscriberNew<List<CoachItem>>() {
                override fun _onNext(t: List<CoachItem>) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            })

    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["type"] = type
        return params
    }

    /**
     * 加载数据
     */
    open fun loadData(type: Int) {
        // type is stored before loading because getParams reads it for the "type" parameter.
        this.type=type
        handleLoad(load())
    }

    /**
     * 刷新数据
     */
    fun refresh(type: Int) {
        // The new type is in place before refresh() runs, so getParams sees it.
        this.type=type
        refresh()
    }

    override fun parseData(json: String): Observable<Any> {
        val map = JSONExtension.parseMap(json)
        val observable: Observable<Any>
        // A reply without "list" yields an empty list and leaves every counter unchanged.
        if (map.containsKey("list")) {
            val jsonArray = JSONExtension.toJSONString(map.getValue("list"))

            if (map.containsKey("count")) {
                // Each counter goes through toString().toInt(), so a value of "7" or 7 becomes 7.
                coachCount = map["count"].toString().toInt()
            }

            if (map.containsKey("count_new")) {
                count_new = map["count_new"].toString().toInt()
            }

            if (map.containsKey("count_succeed")) {
                count_succeed = map["count_succeed"].toString().toInt()
            }

            if (map.containsKey("count_end")) {
                count_end = map["count_end"].toString().toInt()
            }

            // The list is re-serialised and parsed as CoachItem objects.
            observable = Observable.just(JSONExtension.parseArray(jsonArray, CoachItem::class.java))
        } else {
            observable = Observable.just(ArrayList<CoachItem>())
        }
        return observable
    }

    /**
     * 检查发起预约的时间
     */
    fun checkRemindTime() {
        val params = HashMap<String, Any>()
        params["token"] = token

        val view = this.view as CoachView
        // The hosting view must implement CoachView for this method and for loadProject.
        val observable = doPost(CHECK_REMIND_TIME, JSONExtension.toJSONString(params))
            ?.flatMap<Map<String, Any?>> {
                Observable.just(JSONExtension.parseMap(JSONExtension.toJSONString(it)))
            }
        observable
            ?.subscribe(object : RxSubscriber<Map<String, Any?>>() {
                override fun _onNext(t: Map<String, Any?>?) {
                    // If absent, time stays 0 and re stays empty. time is trimmed before parsing,
                    // so " 5 " gives 5 and passes, while 0 or a missing value fails with re as the
                    // message.
                    var time: Int = 0
                    var re: String = ""
                    t?.let {
                        if (it.containsKey("time") && t["time"] != null) {
                            time = t["time"].toString().trim().toInt()
                        }
                        if (it.containsKey("re")) {
                            re = t["re"].toString()
                        }
                    }
                    if (time > 0) {
                        view.onCheckTimePass()
                    } else {
                        view.onCheckTimeFail(re)
                    }
                }

                override fun _onError(msg: String) {
                    view.onCheckTimeFail(msg)
                }

            })
    }

    /**
     * 加载项目列表
     */
    fun loadProject() {
        val params = HashMap<String, Any>()
        params["token"] = token

        val view = this.view as CoachView
        // The reply is parsed as a JSON array of ProjectItem.
        val observable = doPost(PROJECT_LIST_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap<List<ProjectItem>> {
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(it),
                        ProjectItem::class.java
                    )
                )
            }
        observable
            ?.subscribe(object : RxSubscriber<List<ProjectItem>>() {
                override fun _onNext(t: List<ProjectItem>) {
                    // The view receives a mutable copy of the parsed projects.
                    view.onProjectListSuccess(t.toMutableList())
                }

                override fun _onError(msg: String) {
                    view.onProjectListFail(msg)
                }
            })
    }
}

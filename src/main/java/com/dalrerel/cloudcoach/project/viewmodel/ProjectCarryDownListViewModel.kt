/*
 * Shows the project carry-down list as one flat list of header rows, each followed by its child
 * items. It keeps the last loaded result in allList for local keyword filtering, and it posts a
 * selection to save. parseData flattens new_list into that shape. handleLoad and handleRefresh
 * copy each non-null result into allList before telling the view. filter searches allList with no
 * request and reports through loadComplete. addCarryDown posts LIST_SAVE and reports to an
 * AddView. firstPage reloads through load(), and nextPage does nothing, so the list behaves as a
 * single page.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCarryDownList
import io.reactivex.rxjava3.core.Observable

/**
 * 项目结转列表
 */
open class ProjectCarryDownListViewModel(baseView: BaseView) : CacheViewModel(baseView), LoadPage{

    companion object {
        /**
         * LIST_METHOD fetches the list and LIST_SAVE stores the carry-down selection.
         */
        var LIST_METHOD = "pp.project.settings_pro_list"
        var LIST_SAVE = "pp.project.settings_pro_save"
    }

    // 所有项目过滤数据
    protected var allList: ArrayList<ProjectCarryDownList.Item> = ArrayList()

    override fun handleLoad(observable: Observable<Any>?) {
        val clientView = view as LoadListView<ProjectCarryDownList.Item>
        observable?.flatMap { o: Any? -> Observable.just(o as List<ProjectCarryDownList.Item>)
        }?.subscribe(object : RxSubscriber<List<ProjectCarryDownList.Item>>() {
            override fun _onNext(t: List<ProjectCarryDownList.Item>?) {
                if (t != null) {
                    // Clearing and then refilling makes allList mirror the newest result. A null
                    // result keeps the old contents, but null is still passed to the view.
                    allList.clear()
                    allList.addAll(t)
                }
                clientView.loadComplete(t)
            }

            override fun _onError(msg: String) {
                clientView.loadFail(msg)
            }

        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val clientView = view as RefreshListView<ProjectCarryDownList.Item>
        observable?.flatMap { o: Any? -> Observable.just(o as List<ProjectCarryDownList.Item>)
        }?.subscribe(object : RxSubscriber<List<ProjectCarryDownList.Item>>() {
            override fun _onNext(t: List<ProjectCarryDownList.Item>?) {
                if (t != null) {
                    // This is the same snapshot rule as in handleLoad, so filtering after a
                    // refresh searches the refreshed data.
                    allList.clear()
                    allList.addAll(t)
                }
                clientView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                clientView.refreshFail(msg)
            }

        })
    }

    override fun getMethod(): String {
        return LIST_METHOD
    }

    override fun getParams(): MutableMap<String, Any> {
        // Only the token is sent, so the server decides which projects appear.
        var params = HashMap<String, Any>();
        params["token"] = token;
        return params;
    }

    override fun parseData(data: String): Observable<Any> {
        var entity = JSONExtension.parseObject(data, ProjectCarryDownList::class.java)
        var observable = ArrayList<Any?>()
        entity.new_list?.let {
            for (items_parent in it) {
                // Each header is a new ItemParent with copied fields and isParent set, rather than
                // the parsed object itself.
                var parent = ProjectCarryDownList.ItemParent()
                parent.id = items_parent.id
                parent.name = items_parent.name
                parent.realname = items_parent.realname
                parent.client_id = items_parent.client_id
                parent.client_name = items_parent.client_name
                parent.close_status = items_parent.close_status
                parent.close_status_name = items_parent.close_status_name
                parent.count = items_parent.count
                parent.isParent = true

                // The header's key is its realname. The loop below gives every child the same key,
                // so a header and its children share one key.
                parent.key = parent.realname

                observable.add(parent)
                parent.list = ArrayList()
                // The empty list from the line before is replaced at once by the parsed list,
                // which may be null. A null list gives a header with no children.
                parent.list = items_parent.list
                parent.list?.let {
                    for (item in it) {
                        item.key = parent.key
                    }
                }
                // Headers start expanded, which fits their children being placed right after them.
                // For example, parents P1 with children c1 and c2, and P2 with none, give [P1, c1,
                // c2, P2].
                parent.isExpand = true
                parent.list?.let { observable.addAll(it) }
            }
        }
        return Observable.just(observable)
    }

    override fun nextPage() {
    }

    override fun firstPage() {
        // Reloading goes through handleLoad, so it also resets allList.
        handleLoad(load())
    }

    fun filter(keyword : String){
        val listView = view as LoadListView<ProjectCarryDownList.Item>
        Observable.just(keyword)
            .flatMap {
                // An empty keyword emits allList itself, which restores the unfiltered list.
                if (!TextUtils.isEmpty(keyword)) {
                    var list = ArrayList<ProjectCarryDownList.Item>()
                    // An entry matches if name, client_name or close_status_name contains the
                    // keyword as a case-sensitive substring, checked in that order. Checking stops
                    // at the first hit. For example, "Al" matches name "Alpha" but not "alpha".
                    for (item in allList){
                        var isContains = false
                        item.name?.let {
                            if (it.contains(keyword)){
                                isContains = true
                            }
                        }
                        if (!isContains){
                            item.client_name?.let {
                                if (it.contains(keyword)){
                                    isContains = true
                                }
                            }
                        }
                        if (!isContains){
                            item.close_status_name?.let {
                                if (it.contains(keyword)){
                                    isContains = true
                                }
                            }
                        }
                        if (isContains){
                            list.add(item)
                        }
                    }
                    Observable.just(list)
                }else{
                    Observable.just(allList)
                }
            }

            ?.subscribe(object : RxSubscriber<List<ProjectCarryDownList.Item>>() {
                override fun _onNext(t: List<ProjectCarryDownList.Item>?) {
                    listView.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    listView.loadFail(msg)
                }

            })
    }

    /**
     * 保存结转项目
     * */
    fun addCarryDown(project_ids : String?, is_all : String?){
        // Null arguments are left out of the map, and project_ids is sent under the key "ids".
        var map = HashMap<String, Any>()
        map["token"] = getToken()
        project_ids?.let { map["ids"] = it }
        is_all?.let { map["is_all"] = is_all }
        val addView = view as AddView
        // The body is the map serialized as JSON. The response is serialized back to a JSON
        // string, and that string is what onAddSuccess receives.
        doPost(LIST_SAVE, JSONExtension.toJSONString(map))
            ?.flatMap {
               Log.d("*************", JSONExtension.toJSONString(it))
                Observable.just(JSONExtension.toJSONString(it))
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String?) {
                    addView.onAddSuccess(t)
                }

                override fun _onError(msg: String?) {
                    addView.onAddFail(msg)
                }

            })
    }
}

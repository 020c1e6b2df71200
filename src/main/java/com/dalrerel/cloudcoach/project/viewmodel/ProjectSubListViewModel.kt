/*
 * Loads a paged list of project records for a NewPageView and keeps every loaded page in one
 * accumulated list. firstPage and nextPage set pageNo, then pass request() to handleRefresh.
 * handleRefresh casts the result to ProjectListEntity, works out hasNextPage, and either replaces
 * or extends allList before calling the view. getParams reads pageNo, the filters, keyword and
 * sort fields, so these must be set before a page is requested.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import com.dalrerel.cloudcoach.project.model.ProjectListEntity.DataDTO.ListDTO

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList
import java.util.HashMap

open class ProjectSubListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {
    /**
     * Loading and refreshing share one path, and only pageNo decides whether a page replaces or
     * extends the list.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    companion object {
        var LIST_METHOD = "pp.module.get_list"
        var DESC = "desc"
        var ASC = "asc"

        var LOAD_SELF = 1
        var LOAD_ALL = 2
    }

    var METHOD = LIST_METHOD
    var keyword = ""
    var sortField = "edit_date"
    var sortType = "asc"
    var ids = ""
    private var pageNo = 1

    private val allList = ArrayList<ListDTO>()
    var filterList = ArrayList<FilterEntity>()

    /**
     * 是否是我负责的
     */
    var loadType = LOAD_ALL

    var hasNextPage = 1

    override fun handleRefresh(observable: Observable<Any>?) {
        // The bound view must implement NewPageView, or this cast throws.
        val clientView = view as NewPageView<ListDTO>
        observable?.flatMap {
            Observable.just(it as ProjectListEntity)
        }
            ?.subscribe(object : RxSubscriber<ProjectListEntity>() {
                override fun _onNext(t: ProjectListEntity?) {
                    // For example, pageCount 3 and pageNum 2 give 1, while pageNum 3 gives 0; a
                    // missing data block compares 0 with 0 and gives 0.
                    hasNextPage =
                        if ((t?.data?.pageCount ?: 0) > (t?.data?.pageNum ?: 0)) 1 else 0;
                    // The first page replaces everything, so a refresh doesn't duplicate rows;
                    // later pages append, and the view always receives the whole list.
                    if (pageNo == 1) {
                        allList.clear()
                        allList.addAll(t?.data?.list ?: ArrayList())
                        clientView.onFirstPageSuccess(allList)
                    } else {
                        allList.addAll(t?.data?.list ?: ArrayList())
                        clientView.onNextPageSuccess(allList)
                    }
                }

                override fun _onError(msg: String?) {
                    // Undoes the increment from nextPage, so the next call asks for the same
                    // failed page again.
                    if (pageNo > 1) pageNo--
                    clientView?.onFail(msg)
                }
            })
    }

    override fun getMethod(): String = METHOD

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        val list: ArrayList<Any> = ArrayList()
        // The filters are copied into a new list, so the extra filters added below don't pile up
        // in filterList across requests.
        filterList.forEach {
            list.add(it)
        }
        if (loadType == LOAD_SELF) {
            list.add(FilterEntity("look_oneself", "1"))
        }
        if (!TextUtils.isEmpty(ids)){
            list.add(FilterEntity("list_id", ids))
        }
        map["token"] = token
        map["keyword"] = keyword
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        // The filters go as one JSON string, while the sort order goes into the map as a list
        // object.
        map["filter"] = JSONExtension.toJSONString(list)
        map["module"] = "project_list"
        val orderList = ArrayList<Any?>()
        orderList.add(OrderEntity(sortField, sortType))
        map["order"] = orderList
        return map
    }

    override fun parseData(json: String): Observable<Any> {
        val data = JSONExtension.parseObject(json, ProjectListEntity::class.java);
        Log.d("**********", json)
        return Observable.just(data)
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // pageNo is incremented before request() is built, and getParams reads it.
        pageNo++
        handleRefresh(request())
    }
}

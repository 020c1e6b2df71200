/*
 * Pages through a project list for a selection screen. firstPage and nextPage set pageNo and
 * forceRefresh, then pass the observable from the inherited request() to handleRefresh. getParams
 * builds the request body from keyword, pageNo, loadType, clientId and filterList. handleRefresh
 * casts each result to ProjectListEntity, which parseData produces, and updates count and
 * hasNextPage. It then reports a first or later page to the view according to pageNo, and on error
 * it undoes the page step.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.NewPageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectListEntity
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.core.Observable

open class SelectProjectListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {

    var clientId: String? = null
    var isSelect = false
    var keyword: String = ""
    private var pageNo = 1
    var ids = ""
    /**
     * This is 1 while more pages remain and 0 otherwise; each successful response sets it.
     */
    var hasNextPage = 1
    var loadType: Int =  LOAD_ALL
    /**
     * This holds the server's dataCount, or an empty string when the response lacks it.
     */
    var count: String = "0"
    var filterList = ArrayList<FilterEntity>()
    var order : String =  DESC
    /**
     * getMethod returns this field, so assigning it changes the method that is posted.
     */
    var METHOD : String = LIST_METHOD

    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = view as NewPageView<ProjectListEntity.DataDTO.ListDTO?>
        if (observable != null) {
            observable.flatMap { any ->
                Observable.just(
                    any as ProjectListEntity
                )
            }.subscribe(object : RxSubscriber<ProjectListEntity?>() {
                override fun _onNext(projectListEntity: ProjectListEntity?) {
                    count = projectListEntity?.data?.dataCount ?: ""
                    // For example, pageCount 3 and pageNum 2 give 1, while pageCount 3 and pageNum
                    // 3 give 0. If both are missing, 0 > 0 gives 0.
                    hasNextPage =
                        if (projectListEntity?.data?.pageCount ?: 0 > projectListEntity?.data?.pageNum ?: 0) 1 else 0
                    // Page 1 replaces the list through onFirstPageSuccess; any later page goes to
                    // onNextPageSuccess.
                    if (pageNo == 1) {
                        view.onFirstPageSuccess(projectListEntity?.data?.list)
                    } else {
                        view.onNextPageSuccess(projectListEntity?.data?.list)
                    }

                }

                override fun _onError(msg: String) {
                    // This undoes nextPage's increment so a retry asks for the same page; page 1
                    // is never lowered.
                    if (pageNo > 1) pageNo--
                    view.onFail(msg)
                }
            })
        }
    }

    override fun getMethod(): String = METHOD

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()

        val filter = ArrayList<Any>()
        // With LOAD_SELF, an m_id filter holding a one-element JSON array of the current user id
        // limits results to that user.
        if (loadType == LOAD_SELF) {
            val ids = ArrayList<Any?>()
            ids.add(Preference.getInstance(context).userId)
            val fe = FilterEntity("m_id", JSONExtension.toString(ids))
            filter.add(fe)
        }

        // A client_id filter is added only when clientId is non-empty.
        if (!TextUtils.isEmpty(clientId)) {
            val client = clientId ?: ""
            val filterEntity = FilterEntity("client_id", client)
            filter.add(filterEntity)
        }
        // Caller-supplied filters come after the built-in m_id and client_id entries.
        filter.addAll(filterList)
        map["token"] = token
        map["keyword"] = keyword
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        // The filter list is sent as a JSON string inside the body, not as a nested object.
        map["filter"] = JSONExtension.toJSONString(filter)
        map["module"] = "select_project" //身份字段
        Log.d("********", JSONExtension.toJSONString(map))
        return map
    }

    /**
     * This produces the ProjectListEntity that handleRefresh casts to.
     */
    override fun parseData(data: String): Observable<Any> {
        return Observable.just<Any>(
            JSONExtension.parseObject(
                data,
                ProjectListEntity::class.java
            )
        )
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // The page is raised before the request, so getParams sends the new number.
        pageNo++
        handleRefresh(request())
    }

    companion object {
        var LIST_METHOD = "pp.module.get_list"
        // 加载范围
        var LOAD_SELF = 1
        var LOAD_ALL = 2
        var DESC = "desc"
        var ASC = "asc"
    }
}

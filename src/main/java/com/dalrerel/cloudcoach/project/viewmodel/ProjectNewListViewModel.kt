/*
 * Supplies the project-list request for CacheViewModel: the method name, the parameter map, and
 * the parsing of the response into ProjectListSub items. getParams combines an own-records filter,
 * the caller's filterList, the keyword, the page and the sort order into one map. firstPage and
 * nextPage change pageNo and then call refresh.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.client.viewmodel.ClientListViewModel
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import io.reactivex.rxjava3.core.Observable

open class ProjectNewListViewModel(baseView:BaseView) : CacheViewModel(baseView),LoadPage {

    companion object {
        /**
         * Because this is a var, reassigning it changes the method getMethod returns for every
         * instance.
         */
        var PROJECT_LIST = "pp.module.get_list"
    }

    var isSelect = false
    var keyword = ""
    private var pageNo = 1
    var hasNextPage: Int = 1

    var loadType = ClientListViewModel.LOAD_SELF
    var count: String = "0"

    var filterList = ArrayList<FilterEntity>()
    var order = ClientListViewModel.DESC

    val allList = ArrayList<ProjectListSub>()

    override fun getParams(): Map<String, Any> {
        val map = HashMap<String, Any>()
        // This local list shadows the field, so the field is never modified; the own-records
        // filter goes first, then the caller's filters.
        val filterList = ArrayList<FilterEntity>()

        if (this.loadType == ClientListViewModel.LOAD_SELF) {
            //筛选出我负责的
            filterList.add(FilterEntity("is_myself", "1"))
        }

        this.filterList?.forEach {
            filterList.add(it)
        }

        map["token"] = this.getToken()
        map["keyword"] = this.keyword
        map["pageNum"] = this.pageNo
        map["pageSize"] = pageSize
        map["filter"] = JSONExtension.toJSONString(filterList)
        map["module"] = "project_list"

        val orderList = arrayListOf<OrderEntity>()
        // Only one sort key, order_time, in the direction held by order.
        orderList.add(OrderEntity("order_time",order))
        map["order"] = JSONExtension.toJSONString(orderList)
        return map
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val baseView = this.view as PageView<ProjectListSub>
        observable?.flatMap {
            // The cast holds because parseData emits a List of ProjectListSub.
            return@flatMap Observable.just(it as List<ProjectListSub>)
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
            override fun _onNext(t: List<ProjectListSub>?) {
            }

            override fun _onError(msg: String?) {
                baseView.onFail(msg)
            }

        })
    }

    override fun getMethod(): String {
        return PROJECT_LIST
    }

    override fun parseData(data: String): Observable<Any> {
        // The whole response string must be a JSON array; it is emitted once as a single list.
        return Observable.just(JSONExtension.parseArray(data, ProjectListSub::class.java))
    }

    override fun firstPage() {
        pageNo = 1
        this.refresh()
    }

    override fun nextPage() {
        // Incremented before refresh, since getParams reads pageNo.
        pageNo++
        this.refresh()
    }

    override fun handleLoad(observable: Observable<Any>?) {
    }
}

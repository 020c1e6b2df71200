/*
 * Supplies paged project-review entries and the review-department list to a PageView. getParams
 * builds each page request from paging fields and the optional trade, department and search
 * filters. parseData reads a response into the entry list, stores the server's page number and
 * three review counts, and posts the counts on EventBus. handleRefresh hands the list to the view
 * as first-page data.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.project.model.AuditDepartEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckEntity

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

/**
 * Des: 项目审核viewModel
 */
open class CheckProjectListViewModel(baseView:BaseView): CacheViewModel(baseView),PageLoad{

    /**
     * Page index sent as pageNum. parseData overwrites it with the server's page_num, so nextPage
     * steps from the page the server reported.
     */
    private var pageNo = 0
    private var p_count = 0
    var trade_id:String?=null
    var depid:String?=null
    var isFirst = false
    var searchText:String?=null


    /**
     * Counts are kept as strings from the last response, and are "0" when the server omits them.
     */
    var mycount:String?=null
    var mycheckedcount:String?=null
    var myuncheckedcount:String?=null

    val filterData = HashMap<String,HashMap<String,CommSelectMultistage>>()


    /**
     * 从服务器获取审核部门列表
     */
    fun loadDepartList(){

        val map = HashMap<String, Any>()
        map["token"] = getToken()

        // The view must implement PageView, or this cast throws when the call runs.
        val baseView = getView() as PageView<AuditDepartEntity>
        // The response is serialized back to JSON and parsed as a list of departments before it
        // reaches the view.
        doPost(DEPART_METHOD,JSONExtension.toJSONString(map))?.map {
            JSONExtension.parseArray(JSONExtension.toJSONString(it), AuditDepartEntity::class.java)
        }?.subscribe(object :RxSubscriber<List<AuditDepartEntity>>(){
            override fun _onNext(t: List<AuditDepartEntity>?) {
                baseView.loadDepartSuccess(t)
            }
            override fun _onError(msg: String?) {
                baseView.onLoadFail(msg)
            }

        })
    }


    override fun getParams(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["key"] = getKey()
        map["pageNum"] = pageNo
        // Null filters are sent as empty strings, so every key is present in each request.
        map["trade_id"] = if(trade_id == null) "" else trade_id!!
        map["depid"] = if(depid == null) "" else depid!!
        map["keyword"] = if(searchText == null) "" else searchText!!
        map["pageSize"] = 20

        return map
    }

    /**
     * Every emission is cast to the entry list and reported as the first page, whatever pageNo is.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val baseView = getView() as PageView<ProjectCheckEntity.ListEntity>
        observable?.flatMap {
            return@flatMap Observable.just(it as List<ProjectCheckEntity.ListEntity>)
        }?.subscribe(object:RxSubscriber<List<ProjectCheckEntity.ListEntity>>(){
            override fun _onNext(t: List<ProjectCheckEntity.ListEntity>?) {
                baseView.onFirstPageSuccess(t)
            }
            override fun _onError(msg: String?) {
                baseView.onFail(msg)
            }

        })
    }

    override fun handleLoad(observable: Observable<Any>?) {

    }

    /**
     * 设置筛选器的值
     */
    fun setFilterData(data:HashMap<String,HashMap<String,CommSelectMultistage>>?){
        // Clearing first means a null argument leaves the filters empty.
        filterData.clear()
        data?.let { filterData.putAll(it) }
    }




    override fun parseData(data: String): Observable<Any> {

        val entity = JSONExtension.parseObject(data, ProjectCheckEntity::class.java)

        pageNo = entity.page?.page_num?:0
        p_count = entity.page?.p_count?:0

        mycount = entity.page?.mycount?:"0"
        mycheckedcount = entity.page?.mycheckedcount?:"0"
        myuncheckedcount = entity.page?.myuncheckedcount?:"0"

        // Lets listeners update their count titles; for example, counts 10, 4 and 6 are posted in
        // that order.
        EventBus.getDefault().post(Event.RefreshAuditTitleNum("$mycount","$mycheckedcount","$myuncheckedcount"))

        return Observable.just(entity.list)
    }

    override fun firstPage() {
        pageNo = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        pageNo++
        isFirst = false
        refresh()
    }

    /**
     * Decrements, then clamps: pageNo 1 goes to 0, and 0 goes to -1 and back to 0.
     */
    override fun upPage() {
        if(--pageNo <=0){
            pageNo = 0
        }
        refresh()
    }

    /**
     * Sent as the key parameter; subclasses can override it to request a different list.
     */
    open fun getKey(): String {
        return "myCreate"
    }


    override fun getMethod(): String {
        return METHOD
    }

    companion object {
        const val METHOD = "pp.appprojectcheck.newprojectchecklists"
        const val DEPART_METHOD = "PP.AppProjectCheck.DepartmentList"//审核部门列表
    }
}

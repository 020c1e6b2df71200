/*
 * Pages through the client list for a PageView and builds the query each page needs. firstPage and
 * nextPage set pageNo, then pass request() to handleRefresh. handleRefresh parses the reply,
 * records count and hasNextPage, and sends the rows to the view's first-page or next-page callback
 * depending on pageNo. getParams turns keyword, loadType, filterList, ids, isSelect and order into
 * the query, and setSelectedListMethod switches which method is sent.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.model.OrderEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

/**
 * 客户列表
 */
open class ClientListViewModel(baseView:BaseView):CommFilterViewModel(baseView),NewLoadPage {
    /**
     * These are mutable vars in the companion, so a change to any of them is seen by every
     * instance.
     */
    companion object{
        var LIST_METHOD = "pp.module.get_list"
        var SELECTED_LIST_METHOD = "pp.clientContact.inquire_client"

        var  LOAD_SELF = 1
        var LOAD_ALL =2

        var DESC = "desc"
        var ASC = "asc"
    }
    //是否选择
    var isSelect:Boolean=false
    var keyword=""
    /**
     * Counts from 1. firstPage resets it to 1, and nextPage raises it before the request is built.
     */
    private var pageNo = 1
    var ids = ""
    var hasNextPage = 1
    var loadType = LOAD_ALL
    var count = "0"
    var filterList:ArrayList<FilterEntity> = ArrayList<FilterEntity>()
    //排序
    var order=DESC
    /**
     * Starts as LIST_METHOD. Once setSelectedListMethod runs, it stays SELECTED_LIST_METHOD for
     * this instance.
     */
    var METHOD = LIST_METHOD
    override fun getFilterParams(): HashMap<String, Any> {
        val params = HashMap<String,Any>()
        params["token"] = token
        // listIds comes from the parent class, and data is left out of the map when it is null.
        val data = listIds
        if(data!=null){
            params["data"]=data
        }
        return params;
    }

    override fun handleLoad(observable:Observable<Any>?) {
        handleRefresh(observable)
    }

    /**
     * 将具体的分页信息设置给具体的页面
     */
    override fun handleRefresh(observable:Observable<Any>?) {
        val  view = getView() as PageView<ClientListDataEntity.DataDTO.ListDTO>
       observable?.flatMap {
           o -> Observable.just(o as ClientListDataEntity)
       }?.subscribe(object : RxSubscriber<ClientListDataEntity>() {
           override fun _onNext(t: ClientListDataEntity?) {
               count=t?.data?.dataCount ?:""
               val pageCount = t?.data?.pageCount?:0
               val pageNum = t?.data?.pageNum?:0
              // For example, pageCount 3 with pageNum 2 gives 1, while pageNum 3 gives 0. If both
              // values are missing they become 0, which also gives 0.
              hasNextPage = if(pageCount > pageNum) 1 else 0
               // pageNo is read when the reply arrives, so the value set by firstPage or nextPage
               // decides whether the rows replace the list or extend it.
               if(pageNo==1){
                   view.onFirstPageSuccess(t?.data?.list)
               }else{
                   view.onNextPageSuccess(t?.data?.list)
               }

           }

           override fun _onError(msg: String?) {
               // Undoes the raise made by nextPage so that a retry asks for the same page. Page 1
               // is never lowered.
               if(pageNo>1){
                   pageNo--
               }
               view.onFail(msg)

           }
       })
    }

    override fun getMethod(): String {
        return METHOD
    }
    //设置选中的列表的方法
    fun setSelectedListMethod(){
        METHOD = SELECTED_LIST_METHOD
    }
    /**
     * 分页查询的各种参数
     */
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String,Any>()
        params.put("token",token)
        params.put("keyword",keyword)
        params.put("pageNum",pageNo)
        params.put("pageSize",pageSize)
        // The filter is sent as one JSON string. It holds look_oneself if loadType is LOAD_SELF,
        // then filterList in order, then ids if set, and always audit_status 1.
        val list= ArrayList<Any>()
        if(loadType== LOAD_SELF){
            list.add(FilterEntity("look_oneself","1"))
        }
        for(item in filterList){
            list.add(item)
        }
        if(!TextUtils.isEmpty(ids)){

            list.add(FilterEntity("ids",ids))
        }
        list.add(FilterEntity("audit_status","1")) //只查询通过的客户
        params.put("filter", JSONExtension.toJSONString(list))
        if(isSelect) {
            params.put("module","select_client")
        }else{
            params.put("module","new_select_client")
        }
        // This check runs after the isSelect branch, so a non-empty ids overrides either module
        // chosen there.
        if(!TextUtils.isEmpty(ids)){
            //若有ids，需要重新设定module
            params.put("module","new_sub_client")
        }
        // Unlike filter, order goes in as a list object rather than a JSON string, and order_time
        // is its only sort key.
        val orderList = ArrayList<Any>()
        orderList.add(OrderEntity("order_time",order))
        params.put("order",orderList)
        return params
    }

    override fun parseData(data:String):Observable<Any>{
        return Observable.just(JSONExtension.parseObject(data,ClientListDataEntity::class.java))
    }

    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo++

        handleRefresh(request())

    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_client"
    }
}

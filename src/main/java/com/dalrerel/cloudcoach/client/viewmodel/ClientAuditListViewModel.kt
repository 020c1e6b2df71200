/*
 * Loads a paged audit list of clients and supplies the parameters for a separate client filter
 * request. firstPage and nextPage set the shared pageNo and then pass request() to handleRefresh.
 * handleRefresh casts each result to ClientListDataEntity and hands it to the PageView as either a
 * first or a later page. getParams reads loadRange, keyword, filterList and order each time it is
 * called, so set them before paging.
 */
package com.dalrerel.cloudcoach.client.viewmodel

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

class ClientAuditListViewModel(baseView: BaseView):CommFilterViewModel(baseView),NewLoadPage {
    /**
     * Selects the module that getParams sends; a value other than the three constants sends no
     * module key.
     */
    var loadRange:Int=LOAD_SUBMIT
    var keyword:String=""
    private var pageNo:Int=1
    var hasNextPage:Int=1
    /**
     * Filled from dataCount on each success, or with an empty string when the response has none.
     */
    var count:String="0"

    companion object{
        const val LOAD_SUBMIT:Int=1
        const val LOAD_REVIEW:Int=2
        const val LOAD_AUDITED:Int=3
        var LIST_METHOD="pp.module.get_list"
        var DESC="desc"
        var ASC="asc"
    }
    var filterList:ArrayList<FilterEntity> = ArrayList()
    var order:String= DESC

    /**
     * Per-instance copy of LIST_METHOD, returned by getMethod, so one instance can change it
     * without touching the shared default.
     */
    var METHOD:String= LIST_METHOD

    override fun getFilterParams(): HashMap<String, Any> {
        val map=HashMap<String,Any>()
        map["token"]=getToken()
        // The data key is only added when the inherited listIds is non-null.
        listIds?.let {
            map["data"]=it
        }
        return map
    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_client"
    }

    override fun getMethod(): String {
        return METHOD
    }

    override fun getParams(): Map<String, Any> {
        val map=HashMap<String,Any>()
        // Filters are copied into a new list, then sent as one JSON string rather than as a nested
        // object.
        val list=ArrayList<FilterEntity>()
        for (i in filterList){
            list.add(i)
        }
        map["token"]=getToken()
        map["keyword"]=keyword
        map["pageNum"]=pageNo
        map["pageSize"]=pageSize
        map["filter"]= JSONExtension.toJSONString(list)
        // Server module name depends on which audit list is shown
        when(loadRange){
            LOAD_SUBMIT -> map["module"]="new_created_audit_client"
            LOAD_REVIEW -> map["module"]="new_unaudited_client"
            LOAD_AUDITED -> map["module"]="new_audited_client"
        }

        // One order entry that sorts by order_time, in the direction held in order (descending by
        // default).
        val orderArray=ArrayList<OrderEntity>()
        orderArray.add(OrderEntity("order_time", order))
        map["order"]=orderArray

        return map
    }

    /**
     * Loads share the refresh path, because pageNo alone decides whether the view gets a first or
     * a next page.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view= getView() as PageView<ClientListDataEntity.DataDTO.ListDTO>
        observable?.flatMap {
                return@flatMap Observable.just(it as ClientListDataEntity)
            }?.subscribe(object :RxSubscriber<ClientListDataEntity>(){
                override fun _onNext(t: ClientListDataEntity?) {
                    count= t?.data?.dataCount ?: ""
                    // Example: pageCount 3 and pageNum 2 give 1; pageNum 3 gives 0; a missing data
                    // object gives 0.
                    hasNextPage= if ((t?.data?.pageCount ?: 0) > (t?.data?.pageNum ?: 0)) 1 else 0

                    if (pageNo==1){
                        view.onFirstPageSuccess(t?.data?.list)
                    }else{
                        view.onNextPageSuccess(t?.data?.list)
                    }
                }

                override fun _onError(msg: String?) {
                    // Rolls back the increment from nextPage so a retry asks for the same page;
                    // pageNo never drops below 1.
                    if (pageNo>1) pageNo-=1
                    view.onFail(msg)
                }

            })
    }

    /**
     * handleRefresh depends on this object being a ClientListDataEntity, since it casts to that
     * type.
     */
    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data,ClientListDataEntity::class.java))
    }


    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        // Reset before request() so the request sends pageNum 1 and the result goes to
        // onFirstPageSuccess.
        pageNo=1
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo+=1
        handleRefresh(request())
    }
}

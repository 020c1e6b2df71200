/*
 * Loads a client list from the server for a list view, keeps a copy in allList and filters that
 * copy by name on the device. firstPage hands the observable from the base load() to handleLoad,
 * and handleRefresh treats a refresh observable the same way. Each replaces allList with the
 * received list and then notifies the view, which must implement LoadListView or RefreshListView.
 * filter only searches allList, so it shows nothing until a load or refresh has filled it.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

open class ClientWeekListViewModel(baseView: BaseView) : CommFilterViewModel(baseView), LoadPage {

    /**
     * Holds the last list delivered by handleLoad or handleRefresh; filter searches this copy
     * instead of asking the server again.
     */
    protected var allList = ArrayList<ClientItem>()
    /**
     * Sort value; getParams sends it as "order" only when it is non-null.
     */
    var order :String? = null

    /**
     * Returned by getMethod; it starts as the full-list method and changes only through
     * setSelectedListMethod.
     */
    var METHOD = LIST_METHOD
    companion object{
        /**
         * Companion vars are mutable and shared by every instance, so changing them affects all
         * view models of this class.
         */
        var LIST_METHOD = "pp.clientContact.client_list_all"  //代表公司——预约周回访计划
        var SELECTED_LIST_METHOD = "pp.clientContact.inquire_client" //选客
    }

    override fun getMethod(): String {
        return METHOD
    }

    /**
     * Call before loading so that getMethod returns the client-selection method instead of the
     * full list.
     */
    fun setSelectedListMethod(){
        METHOD = SELECTED_LIST_METHOD
    }

    override fun getParams(): Map<String, Any> {
        val paramMap = HashMap<String,Any>()
        paramMap["token"] = token
        paramMap["filtrate"] = getFilterString()
        order?.let { paramMap.put("order",it) }

        return paramMap
    }

    override fun parseData(data: String): Observable<Any> {

        // Parses the JSON array into ClientItem objects and passes them to setIds before emitting
        // them as a single item.
        val dataList = JSONExtension.parseArray(data,ClientItem::class.java)
        setIds(dataList)
        return Observable.just(dataList)
    }


    override fun getFilterParams(): HashMap<String, Any> {

        //设置的本地筛选filter
        val filterMap = HashMap<String,Any>()
        filterMap["token"] = token
        // "data" is added only when listIds is non-null.
        listIds?.let { filterMap.put("data", it) }
        return filterMap
    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_client"
    }

    override fun firstPage() {
        handleLoad(super.load())
    }


    override fun nextPage() {
    }


    override fun handleLoad(observable: Observable<Any>?) {
        // The cast throws ClassCastException if the view does not implement LoadListView.
        val loadView = view as LoadListView<ClientItem>

        observable?.flatMap {
            Observable.just(it as List<ClientItem>)
        }?.subscribe(object: RxSubscriber<Any>(){
            override fun _onNext(t: Any) {

                // A null list leaves allList unchanged but is still passed to loadComplete.
                val list = t as List<ClientItem>?
                list?.let {
                    allList.clear()
                    allList.addAll(list)
                }
                loadView.loadComplete(list)
            }

            override fun _onError(msg: String) {
                loadView.loadFail(msg)
            }
        } )


    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The cast throws ClassCastException if the view does not implement RefreshListView.
        val refreshView = view as RefreshListView<ClientItem>
        observable?.flatMap {
            Observable.just(it as List<ClientItem>)
        }?.subscribe(object: RxSubscriber<Any>(){
            override fun _onNext(t: Any) {

                val list = t as List<ClientItem>?
                list?.let {
                    allList.clear()
                    allList.addAll(list)
                }
                refreshView.refreshComplete(list)
            }

            override fun _onError(msg: String) {
                refreshView.refreshFail(msg)
            }
        } )
    }



    open fun filter(keyword: String) {
        val loadView = view as LoadListView<ClientItem>

        Observable.just(keyword).flatMap {
            // The match is case-sensitive, and a client with a null name is dropped. For example,
            // "Li" keeps "Li Wei" but not "li wei".
            if(!TextUtils.isEmpty(keyword)){
                Observable.just(allList.filter { it.name?.contains(keyword)?:false})
            }else{
                // An empty keyword emits allList itself rather than a copy, so a later load can
                // change the list the view holds.
                Observable.just(allList)
            }


        }.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                val list = t as List<ClientItem>?

                loadView.loadComplete(list)
            }

            override fun _onError(msg: String) {
                loadView.loadFail(msg)
            }
        })
    }





}

/*
 * Pages through a server list of vouchers for a ReimbursementListView. Both page methods post the
 * token, page number, page size, module and a JSON filter to LIST_METHOD. They pass the whole
 * reply map to loadComplete, or the error message to loadFail. pageNum is shared state: firstPage
 * resets it, and each call advances it only when data.list is non-empty.
 */
package com.dalrerel.cloudcoach.reimbursement.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.LoadPage
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.ReimbursementListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import java.util.ArrayList
import java.util.HashMap

class ReimbursementListViewModel(baseView: BaseView) : ViewModel(baseView), LoadPage {
    /**
     * firstPage sets this to 0 before its request, so paging counts from 0.
     */
    private var pageNum : Int = 1
    private var pageSize = 20
    /**
     * Sent as the form_key filter on every request, so set it before calling firstPage.
     */
    var form_key = ""

    override fun firstPage() {
        pageNum = 0

        val filter = getFilterList()

        var bd = HashMap<String,Any?>()
        bd.put("token",getToken())
        bd.put("pageNum",pageNum.toString())
        bd.put("pageSize",pageSize.toString())
        bd.put("module","custom_voucher")
        // The filter list is serialized on its own, so the body carries it as a JSON string inside
        // the outer JSON.
        bd.put("filter",JSONExtension.toJSONString(filter))

        // The view passed to the constructor must implement ReimbursementListView, or this cast
        // throws.
        val baseView = getView() as ReimbursementListView<HashMap<String,Any>>
        doPost(LIST_METHOD,JSONExtension.toJSONString(bd))?.map {
            Log.d("*********",JSONExtension.toJSONString(it))
            // Serializing and reparsing turns what doPost emits into a plain map; if doPost
            // returns null, neither callback ever runs.
            JSONExtension.parseMap(JSONExtension.toJSONString(it) ) as HashMap<String,Any>
        }?.subscribe(object : RxSubscriber<HashMap<String,Any>>(){
            override fun _onNext(t: HashMap<String, Any>?) {
                val dataTotal = t?.get("data") as HashMap<String,Any>;
                val listTotal = dataTotal["list"] as ArrayList<HashMap<String,Any>>

                // Example: page 0 returns 20 rows, so pageNum becomes 1 and nextPage asks for page
                // 1; an empty page leaves pageNum unchanged, so the next call asks for the same
                // page again.
                if( listTotal.isNotEmpty() ){
                    pageNum ++
                }
                baseView?.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                baseView.loadFail(msg)
            }

        })
    }

    /**
     * Same request and reply handling as firstPage, but pageNum is not reset.
     */
    override fun nextPage() {

        val filter = getFilterList()

        var bd = HashMap<String,Any?>()
        bd.put("token",getToken())
        bd.put("pageNum",pageNum.toString())
        bd.put("pageSize",pageSize.toString())
        bd.put("module","custom_voucher")
        bd.put("filter",JSONExtension.toJSONString(filter))

        val baseView = getView() as ReimbursementListView<HashMap<String,Any>>
        doPost(LIST_METHOD,JSONExtension.toJSONString(bd))?.map {
            Log.d("*********",JSONExtension.toJSONString(it))
            JSONExtension.parseMap(JSONExtension.toJSONString(it) ) as HashMap<String,Any>
        }?.subscribe(object : RxSubscriber<HashMap<String,Any>>(){
            override fun _onNext(t: HashMap<String, Any>?) {
                val dataTotal = t?.get("data") as HashMap<String,Any>;
                val listTotal = dataTotal["list"] as ArrayList<HashMap<String,Any>>

                if( listTotal.isNotEmpty() ){
                    pageNum ++
                }
                baseView?.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                baseView.loadFail(msg)
            }

        })
    }

    fun getFilterList() : ArrayList<FilterEntity> {
        val filter = ArrayList<FilterEntity>()
        filter.add(FilterEntity("form_key",form_key))
        filter.add(FilterEntity("is_phone",true))
        return filter
    }

    companion object{
        val LIST_METHOD = "pp.module.get_list"
    }
}

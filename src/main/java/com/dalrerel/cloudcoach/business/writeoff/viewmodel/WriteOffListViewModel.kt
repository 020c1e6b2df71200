/*
 * Loads the paged write-off list. firstPage and nextPage set the page counter and then call
 * refresh. getParams and getMethod describe the request, parseData turns the JSON reply into a
 * list plus totals, and handleRefresh hands a list to a PageView. The page field is shared state:
 * parseData overwrites it with the server's page_num, and handleRefresh reads it to choose between
 * first-page and next-page delivery.
 */
package com.dalrerel.cloudcoach.business.writeoff.viewmodel

import com.dalrerel.cloudcoach.business.writeoff.model.WriteOffDataEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad

import io.reactivex.rxjava3.core.Observable

open class WriteOffListViewModel(baseView: BaseView): CommFilterViewModel(baseView), PageLoad {
    override fun firstPage() {
        page = 0
        refresh()
    }

    override fun nextPage() {
        page++
        refresh()
    }

    override fun upPage() {
        TODO("Not yet implemented")
    }
    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getParams(): MutableMap<String, Any> {
        return hashMapOf<String, Any>(
            "token" to token,
            "page_num" to page,
            "page_count" to page_count,
            "searchname" to searchname.toString(),
            "type" to type.toString()
        )
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = view as PageView<Any>
        observable?.flatMap {
            Observable.just(it as MutableList<Any>)
        }?.subscribe(object : RxSubscriber<MutableList<Any>>() {
            override fun _onError(msg: String?) {
                // Undoes nextPage's increment so a retry asks for the same page again; page 0 is
                // never taken below zero.
                if (page > 0) page--
                view.onFail(msg)
            }

            override fun _onNext(t: MutableList<Any>?) {
                // Because parseData may have replaced page with the server's page_num, a reply
                // reporting page 0 is delivered as a first page.
                if(page == 0){
                    view.onFirstPageSuccess(t)
                } else {
                    view.onNextPageSuccess(t)
                }
            }
        })
    }

    override fun parseData(json: String): Observable<Any> {
        Log.d("**************",json)
        val entity = JSONExtension.parseObject(json, WriteOffDataEntity::class.java)
        setIds(entity?.list)
        // When the reply has no page object, page becomes 0, so the result is treated as a first
        // page.
        page = entity?.page?.page_num ?: 0
        writeofftotal = entity?.writeofftotal ?: ""
        unwriteofftotal = entity?.unwriteofftotal ?: ""
        // A null entity or list yields an empty list, not an error.
        return Observable.just(entity?.list ?: arrayListOf<Any>())
    }

    override fun getMethod(): String = "PP.AppPaymentWriteoff.get_paymentwriteoff_list"


    /**
     * Zero-based counter sent as page_num; firstPage resets it to 0 and nextPage adds 1.
     */
    var page:Int = 0
    /**
     * Number of rows requested per page, sent as page_count.
     */
    var page_count: Int = 20
    var searchname:String? = ""  // 搜索
    var type: String? = ""

    /**
     * Totals from the last parsed reply, set to an empty string when the reply lacks them.
     */
    var writeofftotal = ""
    var unwriteofftotal = ""
}

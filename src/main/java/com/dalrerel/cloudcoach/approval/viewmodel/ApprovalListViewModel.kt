/*
 * Loads the approval list page by page for a PageView. firstPage and nextPage set pageNo and pass
 * request() to handleRefresh, which hands the rows to the view as a first or next page. getMethod
 * and getParams give the remote call and its arguments, with loadRange choosing the type sent.
 * parseData turns raw JSON into an ApprovalListEntity.
 */
package com.dalrerel.cloudcoach.approval.viewmodel

import com.dalrerel.cloudcoach.approval.model.ApprovalListEntity
import com.dalrerel.cloudcoach.comm.interface_.NewLoadPage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

open class ApprovalListViewModel(baseView: BaseView) : CacheViewModel(baseView), NewLoadPage {


    var type: String = ""

    var keywords: String = ""

    var dataCount: String = "0"

    var loadRange: Int = LOAD_SUBMIT

    override fun getMethod(): String {
        return "pp.audit.audit_list"
    }

    override fun getParams(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = token
        map["pageNum"] = pageNo
        map["pageSize"] = pageSize
        map["type"] = type
        map["keywords"] = keywords
        // The selected range replaces the type set above
        when (loadRange) {
            LOAD_SUBMIT -> {
                map["type"] = "1"
            }
            LOAD_REVIEW -> {
                map["type"] = "2"
            }
            LOAD_AUDITED -> {
                map["type"] = "3"
            }
        }
        // Example: loadRange 3 sends type "3"; a loadRange outside 1 to 3 keeps the type property.
        return map
    }


    /**
     * Loads take the same path as refreshes; the first-or-next choice depends only on pageNo.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        handleRefresh(observable)
    }


    override fun handleRefresh(observable: Observable<Any>?) {

        // Requires the view given to the constructor to be a PageView of ListEntity rows; this
        // cast runs before the null check.
        val clientView = view as PageView<ApprovalListEntity.ListEntity>
        if (observable == null) {
            return
        }
        observable.flatMap {
            Observable.just(it as ApprovalListEntity)
        }?.subscribe(object : RxSubscriber<ApprovalListEntity>() {
            override fun _onNext(t: ApprovalListEntity?) {
                if (pageNo == 0) {
                    clientView.onFirstPageSuccess(t?.list)
                } else {
                    clientView.onNextPageSuccess(t?.list)
                }
            }

            override fun _onError(msg: String?) {
                // Undoes the increment from nextPage, so a retry asks for the same page: a failed
                // page 2 sets pageNo back to 1.
                if (pageNo > 0) pageNo--
                clientView.onFail(msg)
            }
        })
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, ApprovalListEntity::class.java))
    }

    /**
     * Zero-based page index sent as pageNum; 0 marks the first page.
     */
    protected var pageNo = 0
    override fun firstPage(forceRefresh: Boolean) {
        this.forceRefresh = forceRefresh
        pageNo = 0
        handleRefresh(request())
    }

    override fun nextPage(forceRefresh: Boolean) {
        this.forceRefresh = true
        pageNo++
        handleRefresh(request())
    }

    companion object {
        const val LOAD_SUBMIT = 1
        const val LOAD_REVIEW = 2
        const val LOAD_AUDITED = 3
    }
}

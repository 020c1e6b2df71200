/*
 * Pages through a keyword-searchable list from pp.project.get_com_list and hands each page to a
 * PageView. firstPage, nextPage and upPage move the shared page counter and call refresh.
 * getParams turns page, a fixed page size of 10 and searchstr into request fields. parseData
 * extracts the entity's list and overwrites page with the returned pageNum. handleRefresh uses
 * page to route the list to the first-page or next-page callback. Set searchstr before calling a
 * paging method so the keyword is included.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.project.model.ProjectSelectCompetitorEntity
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap

class ProjectSelectCompetitorViewModel(baseView: BaseView) : CommFilterViewModel(baseView),
    PageLoad {

    /**
     * Zero-based page index, written both by the paging methods and by parseData from the server's
     * pageNum.
     */
    private var page = 0
    private var page_count = 10

    var searchstr : String? = ""
    /**
     * Set only by firstPage and cleared by nextPage; upPage leaves it unchanged.
     */
    var isFirst = false
    override fun firstPage() {
        page = 0
        isFirst = true
        refresh()
    }

    override fun nextPage() {
        page ++
        isFirst = false
        refresh()
    }

    /**
     * Clamps at zero, so calling upPage from page 0 reloads page 0 instead of requesting -1.
     */
    override fun upPage() {
        page --;
        if (page <= 0) {
            page = 0
        }
        refresh()
    }

    override fun getFilterParams(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun getFilterMethod(): String {
        TODO("Not yet implemented")
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String ,Any>()
        params["token"] = getToken()
        params["pageNum"] = page
        params["pageSize"] = page_count
        // A null searchstr is sent as the text "null".
        params["keyword"] = searchstr.toString()
        return params
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The view must be a PageView, or the cast throws ClassCastException.
        var v: PageView<Any> = this.view as PageView<Any>
        observable?.flatMap {
            val list = it as List<Any>
            Observable.just(list)
        }?.subscribe(object : RxSubscriber<List<Any>>(){
            override fun _onNext(t: List<Any>) {
                // page is read when the result arrives, so it holds the latest write. For example,
                // after nextPage from 0 and a response with pageNum 1, the list goes to
                // onNextPageSuccess.
                if (page == 0){
                    v.onFirstPageSuccess(t)
                }else{
                    v.onNextPageSuccess(t)
                }
            }

            override fun _onError(msg: String?) {
                v.onFail(msg)
            }
        })
    }


    override fun parseData(json: String): Observable<Any> {
        Log.d("**************", json)
        val entity = JSONExtension.parseObject(json, ProjectSelectCompetitorEntity::class.java)
        val list = entity.list
        setIds(list)
        // The !! throws a NullPointerException when the response has no pageNum.
        page = entity.pageNum!!
        return Observable.just(entity.list)
    }

    override fun getMethod(): String {
        return "pp.project.get_com_list"
    }
}

/*
 * Fetches industry entries, optionally under one parent id, and hands them to a
 * ProjectTradeSelectView as top-level industry details. loadDetail stores the parent id, then
 * passes request() to handleRefresh. getParams sends the token, plus parent_id only when that id
 * is non-null. parseData reads the reply as a list of IndustryItem. Both handleLoad and
 * handleRefresh deliver that list to onLoadIndustryDetail, or pass the error message to
 * onLoadIndustryDetailFail.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.view.ProjectTradeSelectView

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class ProjectTradeSelectViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    override fun handleLoad(observable: Observable<Any>?) {
        // The bound view must implement ProjectTradeSelectView, or this cast throws.
        val view: ProjectTradeSelectView = view as ProjectTradeSelectView
        observable?.flatMap {
            Observable.just(it as MutableList<IndustryItem>)
        }?.subscribe(object : RxSubscriber<MutableList<IndustryItem>>() {

            override fun _onNext(t: MutableList<IndustryItem>) {
                view.onLoadIndustryDetail(t)
            }

            override fun _onError(msg: String) {
                view.onLoadIndustryDetailFail(msg)
            }

        })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view: ProjectTradeSelectView = view as ProjectTradeSelectView
        observable?.flatMap {
            Observable.just(it as MutableList<IndustryItem>)
        }?.subscribe(object : RxSubscriber<MutableList<IndustryItem>>() {

            override fun _onNext(t: MutableList<IndustryItem>) {
                view.onLoadIndustryDetail(t)
            }

            override fun _onError(msg: String) {
                view.onLoadIndustryDetailFail(msg)
            }

        })
    }

    companion object {
        const val INDUSTRY_METHOD = "pp.user.industry_information"
    }

    override fun getMethod(): String = INDUSTRY_METHOD

    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>().apply {
            this["token"] = token
            // Passing null to loadDetail leaves parent_id out of the request entirely.
            id?.let {
                this["parent_id"] = it
            }
        }
        return map
    }

    override fun parseData(data: String): Observable<Any> {
        Log.d("****", data)
        // The reply body is parsed as a JSON array, with one IndustryItem per element.
        return Observable.just(
            JSONExtension.parseArray(data, IndustryItem::class.java)
        )

    }

    private var id: String? = null;
    fun loadDetail(id: String?) {
        // The id is stored before request() is built, and getParams reads it.
        this.id = id
        handleRefresh(request())
    }
}

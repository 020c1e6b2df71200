/*
 * Lists, creates and deletes the reports attached to a visit. For the list method, getParams sends
 * visitId and mark. parseData turns the response text into a list of VisitReportEntity, which
 * handleLoad and handleRefresh cast and pass to a load or a refresh view. doReport and delReport
 * post directly to CREATE_METHOD and DEL_METHOD, and report to baseView cast to ReportView or
 * DelView. visitId is shared state, so it must be set before a list request or doReport.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriberNew
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.visit.model.VisitReportEntity
import com.dalrerel.cloudcoach.visit.view.ReportView
import io.reactivex.rxjava3.core.Observable

class VisitReportViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    /**
     * When null, getParams omits "visitid", while doReport sends an empty string instead.
     */
    var visitId: String ?= ""
    /**
     * When null, getParams omits "mark"; doReport uses its own argument rather than this value.
     */
    var mark: Int ?= 0

    override fun getParams(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            put("token", getToken())
            if (visitId != null) {
                put("visitid", visitId!!)
            }
            if (mark != null) {
                put("mark", mark!!)
            }
        }
    }

    override fun handleLoad(observable: Observable<Any>?) {
        // Unchecked cast: the view must implement LoadListView for load results, while
        // handleRefresh needs a RefreshListView.
        val view = getView() as LoadListView<VisitReportEntity>
        observable?.flatMap { Observable.just(it as List<VisitReportEntity>) }
            ?.subscribe(object: RxSubscriberNew<List<VisitReportEntity>>() {

                override fun _onNext(data: List<VisitReportEntity>) {
                    view.loadComplete(data)
                }

                override fun _onError(error: String) {
                    view.loadFail(error)
                }

            })
    }

    override fun handleRefresh(observable: Observable<Any>?) {
        val view = getView() as RefreshListView<VisitReportEntity>
        observable?.flatMap { Observable.just(it as List<VisitReportEntity>) }
            ?.subscribe(object: RxSubscriberNew<List<VisitReportEntity>>() {

                override fun _onNext(data: List<VisitReportEntity>) {
                    view.refreshComplete(data)
                }

                override fun _onError(error: String) {
                    view.refreshFail(error)
                }

            })
    }

    override fun parseData(data: String): Observable<Any> {
        Log.d("***********", data)
        // Expects the response to be a JSON array of reports.
        val list = com.dalrerel.cloudcoach.im.utils.JSONExtension.parseArray(data,
            VisitReportEntity::class.java)
        return Observable.just(list)
    }

    override fun getMethod(): String {
        return "pp.visit.getVisitReport"
    }

    fun doReport(mark: Int?) {
        val params = HashMap<String, Any>().apply {
            put("visit_id", visitId ?: "")
            put("token", getToken())
            // The parameter mark shadows the property. A mark of 1 maps to Prepare, 2 to Summary
            // and 3 to PrepareSummary; any other value, including null, sends no catalog at all.
            when (mark) {
                READY_STATUS -> put("catalog", "Prepare")
                OTHER_STATUS -> put("catalog", "Summary")
                3 -> put("catalog", "PrepareSummary")
            }
        }
        // Cast before posting, so a baseView that is not a ReportView throws before any request is
        // made.
        val view = baseView as ReportView
        val observable = doPost(CREATE_METHOD, JSONExtension.toJSONString(params))
        observable?.map {
            // Re-serializes the response and parses it, so a single report object is expected
            // rather than an array.
            val entity = JSONExtension.parseObject(JSONExtension.toJSONString(it),
                    VisitReportEntity::class.java)
            entity
            }
            ?.subscribe(object : RxSubscriber<VisitReportEntity>(){
                override fun _onNext(data: VisitReportEntity) {
                    view.onCreateSuccess(data)
                }

                override fun _onError(error: String) {
                    view.onCreateFail(error)
                }

            })
    }

    fun delReport(id: String?) {
        val view = baseView as DelView

        val params = HashMap<String, Any>().apply {
            // A null id is sent as an empty string, but the view is still given the original null
            // on success.
            put("id", id ?: "")
            put("token", getToken())
        }
        val observable = doPost(DEL_METHOD, JSONExtension.toJSONString(params))
        observable?.map {
            // The response body is discarded; success is reported with the id the caller passed
            // in.
            JSONExtension.toJSONString(it)
        }?.subscribe(object: RxSubscriber<String>(){
            override fun _onNext(data: String?) {
                view.onDelSuccess(id)
            }

            override fun _onError(error: String) {
                view.onDelFail(error)
            }

        })
    }

    companion object {
        const val CREATE_METHOD = "pp.visit.createVisitReport"
        /**
         * Values accepted as mark by doReport, along with the literal 3.
         */
        const val READY_STATUS = 1
        const val OTHER_STATUS = 2
        const val DEL_METHOD = "pp.visit.delVisitReport"
    }

}

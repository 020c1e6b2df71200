/*
 * Fetches risk-analysis statistics from the remote method in METHOD and passes the result to the
 * attached view. Both entry points post a JSON parameter map and parse the response on a new
 * thread through parseData, which calls convert on the bean and caches it. The result is delivered
 * on the main thread. loadData sends only the token to a LoadItemView, while changeTime adds a
 * period field from getTimeParams and reports to a RefreshItemView. Unlike the funnel model, no
 * loading dialog is shown.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCountRiskBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectCountRiskViewModel(baseView: BaseView) : ProjectCountViewModel(baseView) {

    companion object {
        const val METHOD = "pp.projectStatistics.risk_analysis"
    }

    /**
     * Holds the last parse result, including null. It is written inside map, so on the background
     * thread.
     */
    private var data: ProjectCountRiskBean? = null


    override fun changeTime(key: String?, value: String?) {
        val params = getTimeParams(key, value)
        val view = baseView as RefreshItemView<ProjectCountRiskBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map { parseData(JSONExtension.toJSONString(it)) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountRiskBean?>() {
                override fun _onNext(t: ProjectCountRiskBean?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

    override fun loadData() {
        val params = HashMap<String, String>()
        params["token"] = token
        val view = baseView as LoadItemView<ProjectCountRiskBean>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map { parseData(JSONExtension.toJSONString(it)) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountRiskBean?>() {
                override fun _onNext(t: ProjectCountRiskBean?) {
                    view.loadComplete(t)

                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    /**
     * Logs the JSON, parses it, runs convert only on a non-null bean, caches it in data and
     * returns it.
     */
    private fun parseData(json: String): ProjectCountRiskBean? {
        Log.d("*********", json)
        val result = JSONExtension.parseObject(json, ProjectCountRiskBean::class.java)
        result?.convert()
        data = result
        return result
    }

}

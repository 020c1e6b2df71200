/*
 * Loads and saves the per-role situation of one visit. loadData posts the visit id and parses the
 * response into a VisitAnalysisEntity for a LoadItemView. saveData posts the edited rows and
 * passes the response text to a SaveView.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.model.VisitAnalysisEntity
import com.dalrerel.cloudcoach.visit.view.SaveView
import java.util.HashMap

class VisitAnalysisViewModel(baseView: BaseView): ViewModel(baseView) {

    companion object {
        const val LOAD_DATA_METHOD = "pp.visit.visitRoleSituation"
        const val SAVE_DATA_METHOD = "pp.visit.saveVisitRoleSituation"
    }

    /**
     * A null visitId is sent as an empty string, so the request is still made.
     */
    fun loadData(visitId: String?) {
        val map = HashMap<String, String>()
        map["token"] = token
        map["visitid"] = visitId ?: ""
        val view = baseView as LoadItemView<VisitAnalysisEntity>
        // Unlike saveData, this call goes through doPostNoDialog. A null return skips the
        // subscription, so neither loadComplete nor loadFail is called.
        doPostNoDialog(LOAD_DATA_METHOD, JSONExtension.toJSONString(map))?.map {
            val result = JSONExtension.toJSONString(it)
            Log.d("*******************", result)
            return@map JSONExtension.parseObject(result, VisitAnalysisEntity::class.java)
        }?.subscribe(object : RxSubscriber<VisitAnalysisEntity?>() {
            override fun _onNext(result: VisitAnalysisEntity?) {
                view.loadComplete(result)
            }

            override fun _onError(errMsg: String?) {
                view.loadFail(errMsg)
            }

        })
    }

    fun saveData(visitId: String?, list: List<HashMap<String, String>>) {
        val view = baseView as SaveView
        val map = HashMap<String, String>()
        map["token"] = token
        map["visitid"] = visitId ?: ""
        // The rows are serialised into one JSON string stored under "arr", so they travel as a
        // string value nested inside the outer JSON. For example, [{"k":"v"}] is sent as the text
        // "[{\"k\":\"v\"}]".
        val arr = JSONExtension.toJSONString(list)
        map["arr"] = arr
        doPost(SAVE_DATA_METHOD, JSONExtension.toJSONString(map))?.map {
            val result = JSONExtension.toJSONString(it)
            Log.d("*************", result)
            return@map result
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(result: String?) {
                view.onSaveSuccess(result)
            }

            override fun _onError(errMsg: String?) {
                view.onSaveFail(errMsg)
            }

        })
    }
}

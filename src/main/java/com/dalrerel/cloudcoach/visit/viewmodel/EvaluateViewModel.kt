/*
 * Fetches a visit's evaluation and radar data from the server and submits an evaluation, reporting
 * results to the attached view. loadData runs the evaluation request first and, once it emits, the
 * radar request. Each response is re-serialised to JSON text and parsed into effectData or
 * radarData. saveData builds its parameters from its arguments plus title and the start and end
 * times set beforehand.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.visit.model.VisitEffectEntity
import com.dalrerel.cloudcoach.visit.model.VisitRadarEntity
import com.dalrerel.cloudcoach.visit.view.SaveView
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

open class EvaluateViewModel(baseView: BaseView) : ViewModel(baseView){

    companion object{
        const val METHOD = "pp.visit.visitCompleteEvaluation"

        const val SAVE_METHOD = "pp.visit.AddUpdateVisitEvaluate"
        const val NEW_SAVE_METHOD = "pp.visit.NewAddUpdateVisitEvaluate"

        const val RADAR_METHOD = "pp.visit.visitRadar"
    }

    /**
     * Compared against the trust-evaluation title in saveData; only that exact value adds the
     * start and end times.
     */
    var title:String? = ""

    // 信任评估开始计时
    var startTimesp: Int? = 0
    /**
     * Sent as text, so a null value becomes the string "null" rather than being left out.
     */
    var endTimesp: Int? = 0

    var effectData: VisitEffectEntity? = null

    var radarData: VisitRadarEntity? = null

    fun loadData(visitId: String?){
        // baseView must implement RefreshItemView, otherwise this cast throws before any request
        // is made.
        val view = baseView as RefreshItemView<String>

        // The radar request starts only after the evaluation request emits, so only the radar JSON
        // reaches refreshComplete; if loadEvaluate returns null, nothing subscribes and the view
        // gets no callback.
        loadEvaluate(visitId)?.flatMap {
            loadRadar(visitId) as Observable<String>
        }?.subscribe(object : RxSubscriber<String>() {

            override fun _onNext(t: String) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    private fun loadRadar(visitId: String?): Observable<String>? {
        val dataMap = HashMap<String, Any>()
        dataMap["token"] = token

        // The radar endpoint takes the id under "visitid"; a null id is sent as an empty string.
        dataMap["visitid"] = visitId?:""
        return doPostNoDialog(RADAR_METHOD, JSONExtension.toJSONString(dataMap))?.map {
            // Re-serialising the response lets it be parsed into radarData and also passed on as
            // text.
            val dataStr = JSONExtension.toJSONString(it)

            Log.d("*****************", dataStr)

            radarData = JSONExtension.parseObject(dataStr, VisitRadarEntity::class.java)
            dataStr
        }
    }

    private fun loadEvaluate(visitId: String?): Observable<String>? {
        val dataMap = HashMap<String, Any>()
        dataMap["token"] = token

        // The evaluation endpoint takes the id under "id", unlike the radar request.
        dataMap["id"] = visitId?:""
        return doPostNoDialog(METHOD, JSONExtension.toJSONString(dataMap))?.map {
            val dataStr = JSONExtension.toJSONString(it)

            Log.d("*****************", dataStr)

            // Stored as a side effect before the string moves downstream, so effectData is already
            // set when the radar request runs.
            effectData = JSONExtension.parseObject(dataStr, VisitEffectEntity::class.java)
            dataStr
        }
    }

    fun saveData(visitId: String?, markValue:String?, contentList: List<String>?){

        val params = HashMap<String,Any>()
        params["token"] = token

        params["visit_id"] = visitId?:""

        // 扩展信息
        markValue?.let {
            // mark and content are added only when non-null, so absent values are left out rather
            // than sent empty.
            params["mark"] = markValue
        }
        contentList?.let {
            params["content"] = contentList!!
        }

        // 信任评估开始结束时间
        if(title == "信任评估"){
            params["starttime"] = startTimesp.toString()
            params["endtime"] = endTimesp.toString()
        }

        val view = baseView as SaveView

        doPost(NEW_SAVE_METHOD, JSONExtension.toJSONString(params))?.map {
            val dataStr = JSONExtension.toJSONString(it)

            Log.d("*****************", dataStr)
            dataStr
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String) {
                // The refresh event is posted before the view hears of success, so its subscribers
                // reload after each successful save.
                EventBus.getDefault().post(Event.OnScheduleDetailRefresh())
                view?.onSaveSuccess(t)
            }

            override fun _onError(msg: String) {
                view?.onSaveFail(msg)
            }
        })
    }

}

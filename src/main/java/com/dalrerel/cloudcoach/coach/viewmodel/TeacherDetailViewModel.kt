/*
 * Loads one teacher's profile and reports it to a TeacherDetailView. loadDetail posts the token
 * and, when given, the teacher id. It logs the response as JSON, parses it into a
 * TeacherDetailModel and passes either the model or the error message to the view.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.coach.view.TeacherDetailView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class TeacherDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    fun loadDetail(id: String?) {
        val params = HashMap<String, Any?>()
        params.put("token", getToken())
        // With a null id the request carries only the token.
        id?.let {
            params.put("teacher_id", id)
        }

        val view = getView() as TeacherDetailView
        doPostNoDialog(
            DETAIL_METHOD,
            JSONExtension.toJSONString(params)
        )?.map {
            // The response is turned into text once, so the same string can be logged and then
            // parsed into the model.
            val json = JSONExtension.toJSONString(it)
            Log.d("**********************", json)
            JSONExtension.parseObject(json, TeacherDetailModel::class.java)
        }?.subscribe(object : RxSubscriber<TeacherDetailModel?>() {
            // The subscriber takes a nullable model and forwards it to the view without checking
            // it.
            override fun _onNext(t: TeacherDetailModel?) {
                view.onDetailSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onDetailFail(msg)
            }

        })
    }

    companion object {
        const val DETAIL_METHOD = "pp.member.get_teacher_information"
    }
}

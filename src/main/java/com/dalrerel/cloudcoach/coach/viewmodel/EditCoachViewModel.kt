/*
 * Backs a screen that creates or edits a coaching session. loadCoachProjectInfo fetches project
 * details through doPostNoDialog and parses them into CoachProjectInfo. createCoach and editCoach
 * both build their request with getEditParam, which replaces nulls with defaults, converts the
 * start time to seconds and joins the member ids. editCoach then adds the consult id. On success,
 * each save posts an OnSaveConsult event on the default EventBus and then calls onSaveSuccess on
 * the EditCoachView.
 */
package com.dalrerel.cloudcoach.coach.viewmodel

import com.dalrerel.cloudcoach.coach.model.CoachOperatioModel
import com.dalrerel.cloudcoach.coach.model.CoachProjectInfo
import com.dalrerel.cloudcoach.coach.view.EditCoachView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class EditCoachViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        //pp.consult.booking_tutoring
        const val GET_COACH_PROJECT_INFO = "pp.consult.booking_tutoring"

        //pp.consult.add_consult
        const val CREATE_COACH_METHOD = "pp.consult.add_consult"
        //pp.consult.save_consult
        const val EDIT_COACH_METHOD = "pp.consult.save_consult"
    }


    fun loadCoachProjectInfo(id: String?) {
        val hashMap = HashMap<String, Any?>()
        hashMap["token"] = getToken()
        if (id != null) {
            // The id key is only added when an id is given.
            hashMap["id"] = id
        }
        val view = getView() as EditCoachView
        // Uses doPostNoDialog, while both save methods use doPost.
        doPostNoDialog(GET_COACH_PROJECT_INFO, JSONExtension.toJSONString(hashMap))?.flatMap {
            // Re-serializes the generic response and parses it as CoachProjectInfo.
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), CoachProjectInfo::class.java))
        }?.subscribe(object : RxSubscriber<CoachProjectInfo>() {
            override fun _onNext(t: CoachProjectInfo) {
                view.onLoadCoachProjectSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onLoadCoachProjectFail(msg)
            }

        })
    }

    /**
     * Posts the shared form to the create method; unlike editCoach, it sends no consult_id.
     */
    fun createCoach(projectId: String?, teacherId: String?, begintimes: Long?, consultMinute: String?, memberList: List<Member>) {
        val view = getView() as EditCoachView
        val hashMap = getEditParam(projectId, teacherId, begintimes, consultMinute, memberList)
        doPost(CREATE_COACH_METHOD, JSONExtension.toJSONString(hashMap))?.flatMap {
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), CoachOperatioModel::class.java))
        }?.subscribe(object : RxSubscriber<CoachOperatioModel>() {
            override fun _onNext(t: CoachOperatioModel) {
                // Posted before onSaveSuccess is called, so the event goes out even if the view's
                // callback fails.
                EventBus.getDefault().post(Event.OnSaveConsult())
                view.onSaveSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }

        })
    }

    /**
     * Nulls become empty strings or 0. The start time is divided by 1000 with integer division:
     * 90500 becomes 90, and a null becomes 0.
     */
    private fun getEditParam(projectId: String?, teacherId: String?, begintimes: Long?, consultMinute: String?, memberList: List<Member>): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        hashMap["token"] = getToken()
        hashMap["project_id"] = projectId ?: ""
        hashMap["teacher_id"] = teacherId ?: ""
        // Milliseconds to seconds
        hashMap["begintimes"] = (begintimes ?: 0) / 1000
        hashMap["consult_minute"] = consultMinute ?: ""
        val nameBuffer = StringBuilder()
        // Member ids are joined with commas and no spaces: ids 7 and 9 give "7,9", and an empty
        // list gives an empty string.
        memberList.forEach { user ->
            if (nameBuffer.isNotEmpty()) {
                nameBuffer.append(",")
            }
            nameBuffer.append(user.id)
        }
        hashMap["nameLists"] = nameBuffer.toString()
        return hashMap
    }

    fun editCoach(coachId: String?, projectId: String?, teacherId: String?, begintimes: Long?, consultMinute: String?, memberList: List<Member>) {
        val hashMap = getEditParam(projectId, teacherId, begintimes, consultMinute, memberList)
        // Added after the shared parameters, so an edit sends every field that create sends plus
        // this one.
        hashMap["consult_id"] = coachId ?: ""
        val view = getView() as EditCoachView
        doPost(EDIT_COACH_METHOD, JSONExtension.toJSONString(hashMap))?.flatMap {
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it), CoachOperatioModel::class.java))
        }?.subscribe(object : RxSubscriber<CoachOperatioModel>() {
            override fun _onNext(t: CoachOperatioModel) {
                // Same order as in createCoach: the event is posted first, then the view is told.
                EventBus.getDefault().post(Event.OnSaveConsult())
                view.onSaveSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onSaveFail(msg)
            }

        })
    }
}

/*
 * Callbacks for an edit screen covering two results. Loading yields a CoachProjectInfo, saving
 * yields a CoachOperatioModel, and each failure carries a nullable message string.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.coach.model.CoachOperatioModel
import com.dalrerel.cloudcoach.coach.model.CoachProjectInfo
import com.dalrerel.cloudcoach.comm.view.BaseView

interface EditCoachView : BaseView {
    fun onLoadCoachProjectSuccess(t: CoachProjectInfo?)

    fun onLoadCoachProjectFail(t: String?)

    fun onSaveSuccess(t: CoachOperatioModel?)

    fun onSaveFail(t: String?)
}

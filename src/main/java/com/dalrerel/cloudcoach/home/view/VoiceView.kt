/*
 * Receives the voice-record flow's results as success and failure pairs: labels, first-level
 * choices, second-level choices (with the type and name they were loaded for), saving a record,
 * and a second save path that returns no id.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.model.SelectItem

interface VoiceView : BaseView {
    fun onLoadLabelSuccess(t: MutableList<String>?)
    fun onLoadLabelFail(t: String?)
    fun onLoadFirstSuccess(t: MutableList<SelectItem>?)
    fun onLoadFirstFail(t: String?)
    fun onLoadSecondSuccess(t: MutableList<SelectItem>?, type: String, name: String)
    fun onLoadSecondFail(t: String?)
    fun onSaveRecordSuccess(id: String?)
    fun onSaveRecordFail(t: String?)
    fun onSaveRecordOtherSuccess()
    fun onSaveRecordOtherFail(t: String?)
}

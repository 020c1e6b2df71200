/*
 * Receives a rate-detail item when it loads, and the result of saving it; each step has its own
 * failure callback with a message.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.RateDetailEditItem

interface ViewRateDetaiEditlView : BaseView {
    fun onSuccess(item: RateDetailEditItem?)
    fun onFail(t: String?)
    fun onSaveSuccess()
    fun onSaveFail(t: String?)
}

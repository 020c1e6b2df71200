/*
 * Receives the completion-rate home data or a failure message; MainActivity implements it.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.home.model.HomeData

interface HomeView : BaseView {
    fun onCompletionRateSuccess(item: HomeData?)
    fun onCompletionRateFail(s: String?)
}

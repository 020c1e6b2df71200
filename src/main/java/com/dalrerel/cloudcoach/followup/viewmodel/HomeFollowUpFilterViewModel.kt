/*
 * Builds the request parameters for this filter view model from the session token and the module
 * value followup_filter.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenFilterViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView
import java.util.HashMap

class HomeFollowUpFilterViewModel(baseView: BaseView) : ClueOpenFilterViewModel(baseView) {

    override fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        params["module"] = "followup_filter"
        return params
    }


    companion object {

        const val METHOD = "pp.module.get_filter_list"

    }
}

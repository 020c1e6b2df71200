/*
 * Requests the recharge card filter list through the parent's request flow, sending only the token
 * and the module key remedy_filter.
 */
package com.dalrerel.cloudcoach.rechargecard.viewmodel

import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenFilterViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView

class RechargeCardFilterViewModel(baseView: BaseView) : ClueOpenFilterViewModel(baseView) {

    companion object {
        const val METHOD = "pp.module.get_filter_list"
    }

    override fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["module"] = "remedy_filter"
        return params
    }
}

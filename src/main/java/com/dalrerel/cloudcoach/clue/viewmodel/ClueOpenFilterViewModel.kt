/*
 * Builds request parameters for the filter list of the new_gonghai_filter module, reusing
 * ClientFilterViewModel's behavior, and declares METHOD, the remote name for that call.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.client.viewmodel.ClientFilterViewModel
import com.dalrerel.cloudcoach.comm.view.BaseView

open class ClueOpenFilterViewModel(baseView: BaseView) : ClientFilterViewModel(baseView) {

    override fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = getToken()
        params["module"] = "new_gonghai_filter"
        return params
    }
    companion object {
        const val METHOD = "pp.module.get_filter_list"
    }
}

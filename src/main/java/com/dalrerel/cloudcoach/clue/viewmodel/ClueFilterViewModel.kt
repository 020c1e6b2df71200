/*
 * Supplies clue filter request parameters to the inherited ClueOpenFilterViewModel logic, changing
 * only the module value.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * 线索的筛选
 */
class ClueFilterViewModel(view: BaseView) : ClueOpenFilterViewModel(view) {

    /**
     * Builds a new map on each call.
     */
    override fun getParams(): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        hashMap["token"] = getToken()
        hashMap["module"] = "new_clue_filter"
        return hashMap
    }

    companion object {
        const val METHOD = "pp.module.get_filter_list"
    }
}

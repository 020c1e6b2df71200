package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel

class ClueFollowupNewListViewModel(view: BaseView): FollowupListViewModel(view) {

    var clueId: String? = null

    /**
     * Appends a clue_id filter to the parent's list. A null clueId is sent as an empty string.
     */
    override fun getFilterList(): ArrayList<FilterEntity> {
        val filters = super.getFilterList()
        val followUpFilter = FilterEntity("clue_id", clueId?:"")

        filters?.add(followUpFilter)

        return filters
    }

}

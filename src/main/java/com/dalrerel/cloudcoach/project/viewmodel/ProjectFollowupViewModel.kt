/*
 * Narrows the inherited follow-up list to one project by appending a pro_id filter to the parent's
 * filters.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel

class ProjectFollowupViewModel(baseView: BaseView) : FollowupListViewModel(baseView) {
    /**
     * Should be set before the list loads. While it is still empty, the appended pro_id filter
     * carries an empty value.
     */
    var id = ""

    override fun getFilterList(): ArrayList<FilterEntity> {
        val filter = super.getFilterList()
        val subCate = FilterEntity("pro_id", id)
        filter?.add(subCate)
        return filter
    }

}

/*
 * Builds the filter list for a project's follow-up list: class_id only when non-empty, then
 * pro_id, then time_filter, which is always set to all.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import java.util.ArrayList

class ProjectFollowupNewListViewModel(baseView: BaseView) : FollowupListViewModel(baseView) {

    var projectId: String? = null

    override fun getFilterList(): ArrayList<FilterEntity> {

        val filterList = ArrayList<FilterEntity>()


        val filter = FilterEntity("time_filter", "all")

        if (!TextUtils.isEmpty(class_id)) {
            filterList.add(FilterEntity("class_id", class_id))
        }

        // A null projectId is sent as an empty pro_id rather than dropped.
        filterList.add(FilterEntity("pro_id", projectId?:""))

        filterList.add(filter)

        return filterList
    }
}

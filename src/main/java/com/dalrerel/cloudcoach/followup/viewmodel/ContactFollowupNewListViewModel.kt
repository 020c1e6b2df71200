/*
 * Builds its own filter list in place of the parent's, so the time filter is fixed to all,
 * first_time and selected filters are dropped, and contact_id is always sent.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

class ContactFollowupNewListViewModel(baseView: BaseView) : FollowupListViewModel(baseView) {

    var contactId: String? = null

    override fun getFilterList(): ArrayList<FilterEntity> {
        val filterList = ArrayList<FilterEntity>()
        val entity = FilterEntity("time_filter", "all")
        // class_id is included only when it is non-empty.
        if (!TextUtils.isEmpty(class_id))
        filterList.add(FilterEntity("class_id", class_id))
        filterList.add(FilterEntity("contact_id", contactId?:""))
        filterList.add(entity)
        return filterList
    }

}

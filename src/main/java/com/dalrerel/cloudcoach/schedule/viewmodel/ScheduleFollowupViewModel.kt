/*
 * Builds the request parameters for a followup list narrowed to one schedule by overriding the
 * parent's getParams. Non-empty class_id and id values each add a filter entry, a fixed
 * class=schedule entry is always appended, and the filter list is sent as a JSON string with the
 * token and paging values. Because id is read on every getParams call, it must be set before
 * parameters are built for it to take effect.
 */
package com.dalrerel.cloudcoach.schedule.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

class ScheduleFollowupViewModel (baseView: BaseView) : FollowupListViewModel(
    baseView
) {
    var id = ""
    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        val time_filter =
            FilterEntity("time_filter", "1").apply { filter_value =
                "all" }
        val filter = ArrayList<FilterEntity>()

        if (!TextUtils.isEmpty(class_id)) {
            val filterrecord_id = FilterEntity("class_id", class_id)
            filter.add(filterrecord_id)
        }

        if (!TextUtils.isEmpty(id)) {
            val filterrecord_id = FilterEntity("schedule_id", id)
            filter.add(filterrecord_id)
        }

        // This entry is added unconditionally, so even when both ids are empty the filter list
        // still holds this one entry.
        val format = FilterEntity("class", "schedule")
        filter.add(format)
        params["token"] = token
        params["pageNum"] = pageNo
        params["pageSize"] = pageSize
        params["module"] = "new_select_followup_app"
        params["filter"] = JSONExtension.toJSONString(filter)
        return params
    }
}

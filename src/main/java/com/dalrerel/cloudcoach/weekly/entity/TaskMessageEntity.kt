/*
 * Models a paged task-message response, where list holds the entries and pages holds the paging
 * counters. All values are nullable strings that callers parse themselves. Unknown JSON keys are
 * ignored at every level, and each class is Serializable, so the whole result can be passed as one
 * object.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TaskMessageEntity : Serializable {
    var list: List<ListEntity>? = null
    var pages: PagesEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        var page_count: String? = null
        var p_count: String? = null
        var p: String? = null
        var list_all_count: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var task_id: String? = null
        var userid: String? = null
        var corpid: String? = null
        var status: String? = null
        var task_add_user_status: String? = null
        var change: String? = null
        var title: String? = null
        var task_userid: String? = null
        var task_add_userid: String? = null
        var create_time: String? = null
        var task_end_time: String? = null
        var end_time_str: String? = null
        var value: String? = null
        var send_or_receive: String? = null
        var task_view: String? = null
        var task_view_name: String? = null
    }
}

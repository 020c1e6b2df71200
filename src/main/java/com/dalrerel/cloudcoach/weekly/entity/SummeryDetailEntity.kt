package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Detail of one summary (daily or weekly report): its text, owner, flags for the actions the user may take, and its log.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SummeryDetailEntity : Serializable {
    var type_name: String? = null
    var date: String? = null
    var content: String? = null
    var realname: String? = null
    var dep_name: String? = null
    var addtime_str: String? = null
    var update_time_str: String? = null
    var view_status_str: String? = null
    var can_edit: Int? = null
    var can_reject: Int? = null
    var can_apply: Int? = null
    var can_recall: Int? = null
    var can_submit: Int? = null
    var log: MutableList<Log>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Log : Serializable {
        var text: String? = null
        var reason: String? = null
        var addtimeStr: String? = null
    }
}

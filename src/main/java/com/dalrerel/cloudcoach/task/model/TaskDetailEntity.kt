package com.dalrerel.cloudcoach.task.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Detail of one task: the task itself, what it relates to (project, client, contacts), its log
 * and the extra actions offered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TaskDetailEntity : Serializable {
    var detail: DetailDTO? = null
    var related: RelatedDTO? = null
    var log: List<LogDTO>? = null
    var more_btn: List<MoreBtnDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DetailDTO : Serializable {
        var id: String? = null
        var title: String? = null
        var name: String? = null
        var content: String? = null
        var note: String? = null
        var end_time: String? = null
        var endtime: String? = null
        @JsonProperty("is_edit")
        var is_edit: String? = null
        /** What the task relates to: 1 project, 2 client, 3 and 4 neither (see the detail screen). */
        var relatedstatus: Int? = null
        var statusname: String? = null
        var userid: String? = null
        var username: String? = null
        var principalname: String? = null
        var createname: String? = null
        var pro_id: String? = null
        var client_id: String? = null
        var clientname: String? = null
        var contact_ids: String? = null
        var contact_name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class RelatedDTO : Serializable {
        var title: String? = null
        var name: String? = null
        var pro_id: String? = null
        var client_id: String? = null
        var clientname: String? = null
        var contact_ids: String? = null
        var contactname: String? = null
        var phone: String? = null
        var trade_id: String? = null
        var trade_name: String? = null
        var amount: String? = null
        var stagename: String? = null
        var position_name: String? = null
        var create_name: String? = null
        var create_time: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LogDTO : Serializable {
        var head: String? = null
        var opdate: String? = null
        var operator: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MoreBtnDTO : Serializable {
        var key: String? = null
        var name: String? = null
    }
}

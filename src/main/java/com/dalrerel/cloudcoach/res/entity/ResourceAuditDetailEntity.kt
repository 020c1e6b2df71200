package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The approval steps and records of a resource.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceAuditDetailEntity : Serializable {
    var approval_process: List<ApprovalProcessDTO>? = null
    var approval_records: List<ApprovalRecordsDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ApprovalProcessDTO : Serializable {
        var user_name: String? = null
        var status: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ApprovalRecordsDTO : Serializable {
        var check_realname: String? = null
        var add_time_str: String? = null
        var log: String? = null
        var content: String? = null
    }
}

/*
 * Audit task detail read from JSON. audit_list gives each auditor's user id, name and status as
 * strings. more_button lists extra actions as key and name pairs. Either list is null when the
 * response omits it.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAuditTaskDetailEntity : Serializable {
    var audit_list: List<AuditListEntity>? = null
    var more_button: List<MoreButtonEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuditListEntity : Serializable {
        var user_id: String? = null
        var user_name: String? = null
        var status: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MoreButtonEntity : Serializable {
        var key: String? = null
        var name: String? = null
    }
}

package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The audit flows of a project, with their steps, logs and buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAuditDetailEntity : Serializable {
    var projectNodeType: String? = null
    var isCreateUser: Int? = null
    var approvalBtn: List<ApprovalBtnDTO>? = null
    var projectAuditFlow: MutableList<ProjectAuditFlowDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ApprovalBtnDTO : Serializable {
        var key: String? = null
        var name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectAuditFlowDTO : Serializable {
        var name: String? = null
        var approvalBtn: List<ApprovalBtnDTO>? = null
        var child: List<ChildDTO>? = null
        var log: List<LogDTO>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ChildDTO : Serializable {
            var userName: String? = null
            var status: String? = null
            var templateId: String? = null
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class LogDTO : Serializable {
            var statusname: String? = null
            var status: String? = null
            var addTimeStr: String? = null
            var checkRealname: String? = null
            var content: String? = null
        }
    }
}

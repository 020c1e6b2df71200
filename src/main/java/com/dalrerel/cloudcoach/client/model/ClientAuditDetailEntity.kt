package com.dalrerel.cloudcoach.client.model

import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The client audit reply. Its flow list is handed to the shared AuditDetailFragment, so it holds
 * the project audit flow entries; the nested types serve the client audit adapters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClientAuditDetailEntity : Serializable {
    var projectNodeType: String? = null
    var approvalBtn: List<ApprovalBtnDTO>? = null
    var projectAuditFlow: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ApprovalBtnDTO : Serializable {
        var key: String? = null
        var name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectAuditFlowDTO : Serializable {
        var name: String? = null
        var child: List<ChildDTO>? = null
        var log: List<LogDTO>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ChildDTO : Serializable {
            var userName: String? = null
            var status: String? = null
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class LogDTO : Serializable {
            var statusname: String? = null
            var addTimeStr: String? = null
            var checkRealname: String? = null
            var content: String? = null
        }
    }
}

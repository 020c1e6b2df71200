/*
 * Maps the leave detail reply onto Kotlin fields, with @JsonProperty tying each snake_case JSON
 * key to its property. The audit flow entries reuse the type from ProjectAuditDetailEntity and the
 * approval buttons reuse the type from GoOutDetailEntity, so a change to either class also changes
 * the shape of this reply. Attachments nest inside clockLeave as PicDTO lists, which
 * AskOfLeaveEditEntity also uses.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

import java.io.Serializable

/**
 * Detail of one leave request: its clock_leave record, the audit flow and the approval buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AskOfLeaveDetailEntity : Serializable {

    /**
     * A nullable Int, so an absent key leaves it null rather than 0.
     */
    @JsonProperty("is_edit")
    var is_edit: Int? = null

    /**
     * Declared as MutableList, so the code that holds it can add or remove flow entries in place
     * after parsing.
     */
    @JsonProperty("project_audit_flow")
    var project_audit_flow: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>? = null

    @JsonProperty("project_node_type")
    var projectNodeType: String? = null

    @JsonProperty("clock_leave")
    var clockLeave: ClockLeaveDTO? = null

    @JsonProperty("approval_btn")
    var approvalBtn: List<GoOutDetailEntity.ApprovalBtnDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClockLeaveDTO : Serializable {
        /**
         * Dates, days and status all arrive as strings, and nothing in this class parses or checks
         * them.
         */
        @JsonProperty("audit_status")
        var auditStatus: String? = null

        @JsonProperty("start_date")
        var startDate: String? = null

        @JsonProperty("end_date")
        var endDate: String? = null

        @JsonProperty("type_name")
        var typeName: String? = null

        @JsonProperty("days")
        var days: String? = null

        @JsonProperty("text")
        var text: String? = null

        @JsonProperty("create_realname")
        var createRealname: String? = null

        @JsonProperty("dep_name")
        var depName: String? = null

        @JsonProperty("input_date")
        var inputDate: String? = null

        @JsonProperty("update_date")
        var updateDate: String? = null

        @JsonProperty("pic")
        var pic: List<PicDTO>? = null
    }

    /** An uploaded attachment, as the upload call returns it. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PicDTO : Serializable {
        @JsonProperty("type")
        var type: String? = null

        @JsonProperty("preview_url")
        var previewUrl: String? = null

        @JsonProperty("preview_url_small")
        var previewUrlSmall: String? = null
    }
}

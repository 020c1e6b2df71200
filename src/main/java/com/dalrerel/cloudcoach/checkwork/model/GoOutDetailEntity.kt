/*
 * Holds the detail of one go-out record as parsed from JSON. That detail is the record itself in
 * ClockOutDTO, the approval flow steps, the buttons to offer, and edit and creator flags. Unknown
 * keys are skipped at every level, so new server fields do not break parsing. Every field is
 * nullable and stays null when its key is absent.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class GoOutDetailEntity : Serializable {

    /**
     * An integer flag, unlike most fields here, which are strings. Absent means null, not 0.
     */
    @JsonProperty("is_edit")
    var is_edit: Int? = null
    /**
     * Reuses the flow step type from the visit package, so changes to that class change how this
     * list parses. It is mutable, so callers can edit it in place.
     */
    @JsonProperty("project_audit_flow")
    var project_audit_flow: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>? = null

    @JsonProperty("is_create_user")
    var isCreateUser: Int? = null

    @JsonProperty("project_node_type")
    var projectNodeType: String? = null

    @JsonProperty("clock_out")
    var clockOut: ClockOutDTO? = null

    /**
     * Each button carries a display name and a key. The key is what distinguishes one action from
     * another.
     */
    @JsonProperty("approval_btn")
    var approvalBtn: List<ApprovalBtnDTO>? = null

    /**
     * The date and the time of the start and the end are separate string fields. The day count is
     * also kept as text, so any arithmetic needs parsing first.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClockOutDTO : Serializable{
        @JsonProperty("audit_status")
        var auditStatus: String? = null

        @JsonProperty("userid")
        var userid: String? = null

        @JsonProperty("corpid")
        var corpid: String? = null

        @JsonProperty("id")
        var id: String? = null

        @JsonProperty("dep_id")
        var depId: String? = null

        @JsonProperty("is_del")
        var isDel: String? = null

        @JsonProperty("name")
        var name: String? = null

        @JsonProperty("out_text")
        var outText: String? = null

        @JsonProperty("start_date")
        var startDate: String? = null

        @JsonProperty("start_time")
        var startTime: String? = null

        @JsonProperty("end_date")
        var endDate: String? = null

        @JsonProperty("end_time")
        var endTime: String? = null

        @JsonProperty("days")
        var days: String? = null

        @JsonProperty("dep_name")
        var depName: String? = null

        @JsonProperty("create_realname")
        var createRealname: String? = null

        @JsonProperty("updatetime")
        var updatetime: String? = null

        @JsonProperty("text")
        var text: String? = null

        @JsonProperty("inputtime")
        var inputtime: String? = null

        /**
         * is_petty_cash_str comes beside this raw value, so display code can use the text form
         * directly.
         */
        @JsonProperty("is_petty_cash")
        var isPettyCash: String? = null

        @JsonProperty("is_petty_cash_str")
        var isPettyCashStr: String? = null

        @JsonProperty("start_city")
        var startCity: String? = null

        @JsonProperty("end_city")
        var endCity: String? = null

        @JsonProperty("input_date")
        var inputDate: String? = null

        @JsonProperty("update_date")
        var updateDate: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ApprovalBtnDTO : Serializable{
        @JsonProperty("name")
        var name: String? = null

        @JsonProperty("key")
        var key: String? = null
    }
}

/*
 * Maps one page of leave requests onto a nullable list of ListDTO rows, each snake_case key bound
 * through @JsonProperty. It carries no page field.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * One page of leave requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AskOfLeaveListEntity : Serializable {

    @JsonProperty("list")
    var list: List<ListDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        @JsonProperty("id")
        var id: String? = null

        @JsonProperty("audit_status")
        var auditStatus: String? = null

        @JsonProperty("create_realname")
        var createRealname: String? = null

        @JsonProperty("days")
        var days: String? = null

        @JsonProperty("dep_name")
        var depName: String? = null

        /**
         * One preformatted range string, not the separate start and end dates that the detail and
         * edit replies use.
         */
        @JsonProperty("start_end_date")
        var startEndDate: String? = null

        @JsonProperty("text")
        var text: String? = null

        @JsonProperty("type_name")
        var typeName: String? = null
    }
}

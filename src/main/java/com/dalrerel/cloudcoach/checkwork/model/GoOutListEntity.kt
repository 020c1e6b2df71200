/*
 * Holds one page of go-out list items from JSON. The paging values pageNum and pageSize use
 * camelCase keys and are strings, while the item fields use snake_case keys. Unknown keys are
 * skipped at both levels. Each item keeps much of the detail record's data but has a single
 * start_end_date in place of separate start and end dates.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class GoOutListEntity : Serializable {
    /**
     * The paging values are text, so they must be parsed before any arithmetic, such as computing
     * the next page.
     */
    @JsonProperty("pageNum")
    var pageNum: String? = null

    @JsonProperty("pageSize")
    var pageSize: String? = null

    @JsonProperty("list")
    var list: List<ListDTO>? = null

    /**
     * Every field is a nullable string that stays null when its key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        @JsonProperty("userid")
        var userid: String? = null

        @JsonProperty("start_city")
        var startCity: String? = null

        @JsonProperty("updatetime")
        var updatetime: String? = null

        @JsonProperty("text")
        var text: String? = null

        /**
         * One combined value, unlike the separate start_time and end_time fields.
         */
        @JsonProperty("start_end_date")
        var startEndDate: String? = null

        @JsonProperty("create_realname")
        var createRealname: String? = null

        @JsonProperty("audit_status")
        var auditStatus: String? = null

        @JsonProperty("corpid")
        var corpid: String? = null

        @JsonProperty("id")
        var id: String? = null

        @JsonProperty("dep_id")
        var depId: String? = null

        @JsonProperty("is_del")
        var isDel: String? = null

        @JsonProperty("out_text")
        var outText: String? = null

        @JsonProperty("name")
        var name: String? = null

        @JsonProperty("dep_name")
        var depName: String? = null

        @JsonProperty("end_city")
        var endCity: String? = null

        @JsonProperty("inputtime")
        var inputtime: String? = null

        @JsonProperty("end_time")
        var endTime: String? = null

        /**
         * is_petty_cash_str comes beside this raw value, so the list can show it without mapping.
         */
        @JsonProperty("is_petty_cash")
        var isPettyCash: String? = null

        @JsonProperty("is_petty_cash_str")
        var isPettyCashStr: String? = null

        @JsonProperty("start_time")
        var startTime: String? = null
    }
}

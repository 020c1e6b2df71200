/*
 * A page of daily-report rows as Jackson reads it. Unknown JSON fields are skipped on the page and
 * on each row. pageNum stays 0 and list stays null when the reply omits them.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One page of daily reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DayReportEntity : Serializable {
    var pageNum: Int = 0
    var list: List<ListDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        var id: String? = null
        var date: String? = null
        var realdate: String? = null
        var typeName: String? = null
        var statusStr: String? = null
        var statusColor: String? = null
        var viewStatusStr: String? = null
        var viewStatusColor: String? = null
    }
}

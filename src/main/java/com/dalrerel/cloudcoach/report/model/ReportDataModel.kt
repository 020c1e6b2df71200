package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * A group of report modules the user may open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReportDataModel : Serializable {
    var list: List<ListDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        var name: String? = null
    }
}

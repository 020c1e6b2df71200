package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * The fields a report chart can be grouped by; have_field == 1 when each has sub-fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReportFieldListModel : Serializable {
    var have_field: Int? = null
    var list: List<ListDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListDTO : Serializable {
        var key: String? = null
        var value: String? = null
        var child: List<ChildDTO>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ChildDTO : Serializable {
            var key: String? = null
            var value: String? = null
        }
    }
}

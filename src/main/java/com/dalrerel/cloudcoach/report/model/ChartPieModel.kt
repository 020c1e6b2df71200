/*
 * Pie chart data mapped by Jackson. Each RowDTO carries a slice name and its count as a string.
 * rows is null when absent.
 */
package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Pie chart data: one row per slice.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ChartPieModel : Serializable {
    var rows: List<RowDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class RowDTO : Serializable {
        var name: String? = null
        var count: String? = null
    }
}

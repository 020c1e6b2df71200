package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One option of a report filter field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FilterItemModel : Serializable {
    var key: String? = null
    var caption: String? = null
}

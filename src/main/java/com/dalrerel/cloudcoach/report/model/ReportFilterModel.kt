package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One report filter field; data is the JSON array of its options, content and tagStr what the user
 * picked (shown text and keys).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReportFilterModel : Serializable {
    var key: String? = null
    var caption: String? = null
    var type: String? = null
    var hint: String? = null
    var data: String? = null
    var content: String? = null
    var tagStr: String? = null
}

package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One time range a statement chart can be filtered by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReportTimeModel : Serializable {
    var key: String? = null
    var value: String? = null
}

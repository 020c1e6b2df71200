/*
 * Holds two template strings, reservationtemp and summarytemp, read from JSON with unknown keys
 * ignored.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 *描述：拜访信件预览的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitEmailTempEntity : Serializable {
    var reservationtemp: String? = null
    var summarytemp: String? = null
}

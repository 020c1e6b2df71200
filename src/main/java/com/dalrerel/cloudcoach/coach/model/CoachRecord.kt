/*
 * Summary of coaching time read from JSON: license, used and remaining totals, with sessions
 * grouped into CoachRecordList entries.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachRecord : Serializable {
    var license_minute: String? = null
    var left_minute: String? = null
    /**
     * Unlike the String minute fields, this and the hour counts default to 0 when the JSON omits
     * them.
     */
    var used_minute: Int = 0
    var used_hour_str: String? = null
    var used_hour: Int = 0
    var left_hour_str: String? = null
    var left_hour: Int =0
    var list: List<CoachRecordList>? =null

}

/*
 * Groups coaching session items under one day, given by time_day and its text form, with that
 * day's used and remaining time as strings.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachRecordList :Serializable {
    var time_day: Int = 0
    var time_day_str: String? =null
    var list: List<CoachRecordItem>? = null
    var usedTime: String? = null
    var leftTime: String? = null
}

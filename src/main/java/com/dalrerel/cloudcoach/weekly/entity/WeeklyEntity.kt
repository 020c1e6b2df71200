/*
 * Jackson-mapped weekly report: a queried time range defaulting to 0, a manager flag, and a list
 * of parent items; unknown JSON keys are ignored.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyEntity : Serializable {
    var begin_time: Int = 0
    var end_time: Int = 0
    var query_time: Int = 0

    @JsonProperty("is_manager")
    var is_manager: String? = null
    var list: List<WeeklyItemParentEntity>? = null

}

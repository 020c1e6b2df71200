/*
 * Jackson-mapped weekly achievement summary: a queried time range, a manager flag, display rows of
 * name and value, and skip fields. Unknown keys are ignored.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyAchievementEntity : Serializable {
    var begin_time = 0
    var end_time = 0
    var query_time = 0
    /**
     * Names the JSON key is_manager explicitly instead of leaving it to Jackson's accessor-based
     * naming.
     */
    @JsonProperty("is_manager")
    var  is_manager: String? = null
    var list: List<ListEntity>? = null
    var skip_type: String? = null
    var skip_value: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var name: String? = null
        var value: String? = null
        var value_color: String? = null
        var value_ids: String? = null
        var key_value: String? = null
        @JsonProperty("is_planamount")
        var is_planamount : String? = null
    }
}

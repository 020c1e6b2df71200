/*
 * Top-level weekly statistics response: a time range, query time, skip settings, a manager flag
 * and the item rows.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyStatisticsEntity : Serializable {

    var begin_time: String? = null
        private set
    var end_time: String? = null
        private set
    var query_time: String? = null
        private set
    /**
     * The field is private, so this annotation binds the JSON key to it, and is_manager() is the
     * only way to read it.
     */
    @JsonProperty("is_manager")
    private var is_manager: String? = null

    fun is_manager() = is_manager

    var skip_type: String? = null
        private set
    var skip_value: String? = null
        private set
    var list: List<WeeklyStatisticsItemEntity>? = null
}

package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One figure of the weekly statistics and the keys that open its list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyStatisticsItemEntity : Serializable {
    var name: String? = null
    var value: String? = null
    var small_character: String? = null
    var key_value: String? = null
    var value_ids: String? = null
}

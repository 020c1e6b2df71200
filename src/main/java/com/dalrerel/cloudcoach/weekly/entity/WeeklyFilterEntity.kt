package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One picked filter value: its kind (type), id and shown name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyFilterEntity : Serializable {
    var type: String? = null
    var id: String? = null
    var name: String? = null
}

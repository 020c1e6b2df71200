package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * One schedule type the user can choose.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null
}

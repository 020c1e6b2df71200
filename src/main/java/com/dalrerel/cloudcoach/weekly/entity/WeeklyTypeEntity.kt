package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * What a weekly-plan row opens: its type and the id of that item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyTypeEntity : Serializable {
    var type: String? = null
    var type_id: String? = null
}

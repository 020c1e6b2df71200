package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A group row of the weekly plan (one type of work) with its child rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyItemParentEntity : WeeklyItemCommEntity() {
    var type_id: String? = null
    var type_name: String? = null
    var percentage_complete: String? = null
    var list: List<WeeklyItemSubEntity>? = null
    var isExpand: Boolean = false
}

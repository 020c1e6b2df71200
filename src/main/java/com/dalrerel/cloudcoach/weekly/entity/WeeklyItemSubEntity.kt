package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A child row of the weekly plan: one task, schedule or visit with its note.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyItemSubEntity : WeeklyItemCommEntity() {
    var type: String? = null
    var type_id: String? = null
    var type_name: String? = null
    var title: String? = null
    var realname: String? = null
    var status_name: String? = null
    var status_color: String? = null
    var end_time_str: String? = null
    var note: String? = null
    var save_note: String? = null
}

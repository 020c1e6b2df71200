/*
 * Sync payload bound by Jackson: ScheduleEntity items in list, OtherScheduleEntity items in
 * list_not_own, and a re_time string, all null by default.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class SyncDataEntity : Serializable {
    var list: List<ScheduleEntity>? = null
    var list_not_own: List<OtherScheduleEntity>? = null
    var re_time: String? = null
}

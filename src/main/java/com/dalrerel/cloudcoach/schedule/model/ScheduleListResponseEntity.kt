/*
 * Wraps a schedule list response: the entries, department, manager flag and begin and end times,
 * which are read as integers and default to 0.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleListResponseEntity:Serializable {

    var list:List<ScheduleEntity>?=null

    var dep_id: String? = null

    var ismanager: String? = null

    var begin_time: Int = 0

    var end_time: Int = 0
}

/*
 * Holds one task record parsed by Jackson, with every field a nullable string and unknown JSON
 * keys ignored. It also offers two derived display values. correlation and endTime are computed
 * from the parsed fields each time they are read.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.utils.DateUtils
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TaskDetail : Serializable {
    var id: String? = null
    var title: String? = null
    var task_id: String? = null
    var userid: String? = null
    var pro_id: String? = null
    var pro_name: String? = null
    var client_id: String? = null
    var client_name: String? = null
    var contact_ids: String? = null
    var contact_name: String? = null
    var task_name: String? = null
    var task_userid: String? = null
    var add_userid: String? = null
    var end_time: String? = null
    var achieve_time: String? = null
    var corpid: String? = null
    var status: String? = null
    var note: String? = null
    var visit_id: String? = null
    var schedule_id: String? = null
    /**
     * Binds this property explicitly to the JSON key is_del.
     */
    @JsonProperty("is_del")
    var is_del: String? = null
    var content: String? = null
    var addtime: String? = null
    var project_list: List<ProjectItem>? = null
    var save_task: String? = null
    var del_task: String? = null
    var transform_task: String? = null
    var more: String? = null
    var stamp: String? = null

    /**
     * Returns the first non-empty value of pro_name, client_name and contact_name, or "无" when all
     * are empty. With pro_name "" and client_name "Acme", the result is "Acme".
     */
    val correlation: String
        get() {
            if (pro_name?.isNotEmpty() == true) {
                return pro_name.toString()
            } else if (client_name?.isNotEmpty() == true) {
                return client_name.toString()
            } else if (contact_name?.isNotEmpty() == true) {
                return contact_name.toString()
            }
            return "无"
        }

    /**
     * Parses end_time as a Long and formats it with DateUtils. A null or non-numeric value such as
     * "abc" gives an empty string.
     */
    val endTime: String
        get() = end_time?.toLongOrNull()?.let { DateUtils.formatTimeChineseWeekTime(it) } ?: ""

    /**
     * One entry of project_list, pairing a project with its client.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectItem : Serializable {
        var project_id: String? = null
        var project_name: String? = null
        var client_id: String? = null
        var client_name: String? = null
    }
}

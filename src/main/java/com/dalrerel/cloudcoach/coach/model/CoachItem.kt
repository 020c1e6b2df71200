/*
 * Holds one entry in a list of coaching sessions, as read by Jackson. JSON keys with no matching
 * field are ignored, and every field stays null if it is missing.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachItem : Serializable {
    var id: String? = null
    var consult_status_name: String? = null
    var teacher_realname: String? = null
    var hi: String? = null
    var md: String? = null
    var date: String? = null
    var project_name: String? = null
    var project_id: String? = null
}

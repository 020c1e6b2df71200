/*
 * Holds one activity row from a JSON response as nullable text fields that Jackson fills by name,
 * so counts such as cluecount and times such as starttime arrive as strings the caller must parse.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown JSON keys are skipped, and the class is open so other models can extend it with more
 * fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class ActListEntity : Serializable {
    var activityaddr: String? = null
    var activityname: String? = null
    var addtime: String? = null
    var addtime_str: String? = null
    var auth: String? = null
    var cluecount: String? = null
    var corpid: String? = null
    var dep_id: String? = null
    var endtime: String? = null
    var group_id: String? = null
    var id: String? = null
    var is_del: String? = null
    var link_title: String? = null
    var linkcount: String? = null
    var lookcount: String? = null
    var partners: String? = null
    var realname: String? = null
    var starttime: String? = null
    var userid: String? = null
}

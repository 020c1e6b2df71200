/*
 * Holds one team member's user id, department id, real name and department name, each null until
 * deserialized.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 项目竞争对手我的团队类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCompetitorItemBean : Serializable {
    var userid: String? = null
    var dep_id: String? = null
    var realname: String? = null
    var dep_name: String? = null
}

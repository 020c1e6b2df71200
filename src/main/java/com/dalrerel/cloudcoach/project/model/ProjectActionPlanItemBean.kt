/*
 * Holds one action-plan entry read from JSON: its project, stage, owner, goal, method and dates,
 * all as nullable strings; unknown JSON keys are ignored instead of failing the parse.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * 普通项目计划
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectActionPlanItemBean : Serializable {
    var id: String? = null  // 项目和计划标记id
    var projectid: String? = null
    var peopleid: String? = null
    var people_name: String? = null //负责人名称
    var corpid: String? = null
    var logic_id: String? = null //阶段id

    var date: String? = null
    /**
     * Pins the JSON key to exactly is_achieve, whatever name would otherwise be derived from the
     * is-prefixed accessor.
     */
    @JsonProperty("is_achieve")
    var is_achieve: String? = null  // 是否完成已完成传1， 不传值是等于未完成
    var overtime: String? = null
    var action_target: String? = null// 行动目标
    var action_style: String? = null //行动方式key
    var action_style_name: String? = null //行动方式value
    var date_d: String? = null
    var date_m: String? = null
    var date_n: String? = null
    var date_y: String? = null
}

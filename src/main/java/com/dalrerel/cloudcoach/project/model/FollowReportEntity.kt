/*
 * Holds a project's follow-up report status fields, mapped by Jackson with unknown keys ignored.
 * Every value, including the delete flag read from is_pro_del, arrives as a nullable string.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * 跟进结构信息获取信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FollowReportEntity :Serializable{
    @JsonProperty("is_pro_del")
    var is_pro_del: String? = null //1:无权限：此项目已被放入禁区
    var pro_defen: String? = null
    var winindex: String? = null
    var project_id: String? = null
    var logic_id: String? = null
    var risk_warning_count: String? = null  //超级表单风险说明
}

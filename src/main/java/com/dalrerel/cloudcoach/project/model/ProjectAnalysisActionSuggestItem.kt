/*
 * Describes one person's suggested action as read from JSON: the person's id and name, action type
 * key and value, coaching and feedback text, a line colour, and engagement, support and outcome
 * fields, all as nullable strings.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisActionSuggestItem : Serializable {
    var coach:String? = null   // 教练行为
    var feedback:String? = null // 反馈
    var circle_color:String? = null //连接线颜色
    var name:String? = null  //名称
    var people_id:String? = null  //人员id
    var action_type_key:String? = null  // 行为类型
    var action_type_value:String? = null  // 行为类型值

    var engagement:String? = null
    var support:String? = null  // 支持
    var orgresult:String? = null  // 组织结果
    var personalwin:String? = null  // 个人赢得
    var output:String? = null  // 产出
}

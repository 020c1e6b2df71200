package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceReviewDetailEntity : Serializable {


    /**
     * visit_id : 官方手机维修
     * id : 825772443
     * action_type : rank
     * schedule_id : 宜人欣起碱试试1
     * type_id : 宜人欣起碱试试2
     * trade_id : 宜人欣起碱试试3
     * name : 宜人欣起碱试试name
     *
     * trade_name : 宜人欣起碱试试
     * pro_id : 宜人欣起碱试试5
     * expert_id : 宜人欣起碱试试6宜人欣起碱试试6
     * expert_userid : 宜人欣起碱试试7
     * realname : 宜人欣起碱试试8
     * client_id : 宜人欣起碱试6试
     * client_name : 宜人欣de起碱de试试
     * note : 不卡开机开机开平机了房间里的房间里的房间里的放颗粒
     * relation : 三
     * start_time_str : 否呢否呢耳
     * end_time_str : 否
     * visit_date : 敖敖熬
     * visit_users : u吧啦巴拉笔记导航
     * pro_name : 跑步机门前
     * status_str : 符文
     * schedule_name : 过分
     * can_edit : 逛几次才
     * can_to_apply : 山东大街
     * can_delete : 飞珊
     * can_evaluate : 开發人山東大街
     * trade_name : 树筛
     * visit_role : u
     * relation_str :
     */

    var visit_id: String? = null
    /**
     * Ids are strings even where the sample shows digits like 825772443, so parsing never hits an
     * Int range limit.
     */
    var id: String? = null
    var action_type: String? = null
    var schedule_id: String? = null
    var type_id: String? = null
    var trade_id: String? = null
    var contact_id: String? = null
    var name: String? = null
    var contact_name: String? = null
    var trade_name: String? = null
    var pro_id: String? = null
    var expert_id: String? = null
    var expert_userid: String? = null
    var realname: String? = null
    var client_id: String? = null
    var client_name: String? = null
    var note: String? = null
    var relation: String? = null
    var start_time_str: String? = null
    var end_time_str: String? = null
    var visit_date: String? = null
    var visit_users: String? = null
    var pro_name: String? = null
    var status_str: String? = null
    var schedule_name: String? = null
    var can_edit: String? = null
    var can_to_apply: String? = null
    var can_delete: String? = null
    var can_evaluate: String? = null
    var visit_role: String? = null
    var relation_str: String? = null
    /**
     * Null when the response carries no buttons, so check for null before iterating.
     */
    var btn: List<MorebtnEntity>? = null

    /**
     * 0 未评价
     * 1 已评价
     */
    @field:JsonProperty("is_eva")
    private var is_eva: String? = null

    /**
     * Returns null when the key was absent. The value is text, so test for "1" with string
     * equality.
     */
    fun is_eva(): String? {
        return is_eva
    }

    fun set_eva(is_eva: String?) {
        this.is_eva = is_eva
    }

    /**
     * Kept Serializable so that serializing the parent through btn does not fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MorebtnEntity : Serializable {
        /**
         * key : approve
         * name : 审批
         */
        var key: String? = null
        var name: String? = null
    }

}

package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 *描述：拜访详情的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitDetailEntity:Serializable{
    /**
     * Status codes are strings, while status below is Int?, so comparing the two needs toString()
     * or toInt() first.
     */
    companion object {
        /**
         * Changing this value makes instances serialized earlier unreadable.
         */
        private const val serialVersionUID: Long = 1
        const val STATUS_READY = "0"        //0准备中
        const val STATUS_COMPETE = "1"      //1已结束
        const val STATUS_TIMEOUT = "2"      //2超时未结束
    }
    /**
     * Unknown keys are ignored and every field is nullable, so a key absent from the response
     * leaves null.
     */
    var id: String? = null
    var project_name: String? = null //项目名称
    var project_id: String? = null //项目id
    var client_name: String? = null //填写拜访客户
    var visit_date: String? = null //实际拜访时间
    var realname: String? = null //负责人
    var observer: String? = null //拜访人
    var logic_id: String? = null
    var userid: String? = null //客户经理id
    var corpid: String? = null
    var visit_contacts: String? = null //联系人
    var ouruser: String? = null //参与人
    var readyinfo: ReadyData? = null //接待管理活动计划
    var auth: AuthData? = null
    var comment_count: String? = null
    var status: Int? = null //0准备中 1已完成
    var actiontype: String? = null //活动方式 0会议1附属拜访
    var actiontypename: String? = null
    var end_date: String? = null //计划拜访时间
    var resource_end_time: String? = null // -1 则说明不存在  时间为空，则 标签：申请资源 时长：用户选择时长
    var resource_note: String? = null // 如果 resource_end_time 不为空，则 标签：预计申请资源  内容：资源简述
    var resource_apply_note: String? = null // 如果 resource_end_time 不为空，则 标签：申请理由 内容：申请理由
    var resource_type_id: String? = null // 如果 resource_end_time 不为空，则 标签：资源类型
    var resource_type_name: String? = null // 以下字段不为空 则标签显示：资源负责人
    var resource_user_name: String? = null
    var resource_user_id: String? = null
    /**
     * The explicit key keeps the JSON name fixed, whatever name Jackson would derive from the
     * is-prefixed accessor.
     */
    @JsonProperty("is_show_pingjia")
    var is_show_pingjia: String? = null     // 是否显示完成评价（0否 1是）
    @JsonProperty("is_add_user")
    var is_add_user : String ? =null  // 是否可以添加参与人 1 是可以 0 是 不可以

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ReadyData : Serializable {
        var expect: ReadyInfoEntity? = null
        var actionpromise: ReadyInfoEntity? = null
        var visitreason: ReadyInfoEntity? = null
        var unknownlist: ReadyInfoEntity? = null
        var specialadvantage: ReadyInfoEntity? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthData : Serializable {
        /**
         * Each flag defaults to 0, so a key missing from the response reads as 0; complete uses 1
         * for yes.
         */
        var edit = 0 //是否有编辑权限
        var del = 0 //是否有删除权限
        var look = 0
        var reopen = 0
        var yuyue = 0
        var sendsum = 0 //是否有完成评价权限
        var sumreport = 0 // 是否可以查看填写批阅
        var readyreport = 0 // 是否可以查看填写批阅
        var complete: Int = 0 // 是否可以设置完成（结束或恢复活动 1是 0否）
    }



}

/*
 * Holds a consulting project as Jackson reads it from JSON: the assigned consult record with its
 * time-license fields, plus the project's member list. Unknown JSON keys are skipped on both the
 * outer class and the nested bean, and both classes implement Serializable.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.Member

import java.io.Serializable

/**
 * 咨询项目
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachProjectInfo :Serializable{
    /**
     * Setters are private, so code outside this class can only read these two fields.
     */
    var assign_consult: AssignConsultBean? = null
        private set
    var member_list: List<Member>? = null
        private set

    /**
     * Minute counts such as license_minute, used_minute and left_minute arrive as strings, so
     * callers must parse them before doing arithmetic.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AssignConsultBean : Serializable {
        /**
         * 咨询项目id
         */
        var id: String? = null
        /**
         * 企业ID
         */
        var corpid: String? = null
        /**
         * 是否开启时间管理
         */
        var license_status: String? = null
        /**
         * 砍时时长
         */
        var license_minute: String? = null
        /**
         * 已用时长
         */
        var used_minute: String? = null
        /**
         * 剩余时长
         */
        var left_minute: String? = null
        /**
         * 客服旺旺
         */
        var operator: String? = null
        /**
         * 备注
         */
        var memo: String? = null
        /**
         * 录入时间
         */
        var inputtime: String? = null
        /**
         * 修改时间
         */
        var updatetime: String? = null

    }
}

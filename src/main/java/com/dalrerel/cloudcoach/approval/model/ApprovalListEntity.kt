/*
 * Holds one page of the approval list as read from JSON: page number, page size and a list of
 * ListEntity rows with title, applicant, department, dates and status fields. Jackson skips
 * unknown keys on both classes.
 */
package com.dalrerel.cloudcoach.approval.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ApprovalListEntity : Serializable {
    var pageNum: Int? = null
    var pageSize: Int? = null
    var list: List<ListEntity>? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        /**
         * 审批标题
         */
        var title: String? = null

        /**
         * 提交审批人（申请人）
         */
        var create_realname: String? = null

        /**
         * 申请人部门
         */
        var dep_name: String? = null

        /**
         * 提交审批的时间
         */

        var create_date: String? = null


        /**
         * Defaults to 0 when the JSON has no status, so unlike the other fields it is never null.
         */
        var status: Int = 0
        var type: String? = null
        var task_id: String? = null
        var create_user_id: String? = null
        var status_str: String? = null
        var type_name: String? = null
        var start_date: String? = null
        var rel_id: String? = null
        var work_type: String? = null

        @JsonProperty("is_define")
        var is_define: String? = null
    }

}

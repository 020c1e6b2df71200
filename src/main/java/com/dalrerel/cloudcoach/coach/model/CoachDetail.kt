/*
 * Holds one coaching session's details as read by Jackson: statuses, times, the teacher and the
 * creator, participants and groups. JSON keys with no matching field are ignored here and in both
 * nested beans, so extra server fields do not fail parsing. Most fields are nullable strings that
 * are kept as they arrive. Being Serializable lets an instance go into a Bundle or a stream.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CoachDetail : Serializable {


    var id: String? = null
    var corpid: String? = null
    var consult_status: String? = null
    var consult_status_name: String? = null
    var grade: String? = null
    var memo: String? = null
    var inputtime: String? = null
    var updatetime: String? = null
    var teacher_used_stat: String? = null
    /**
     * begintime and nowtime are the only times parsed as numbers, while the other time fields stay
     * strings.
     */
    var begintime: Long? = null
    var teacher_used_stat_time: String? = null
    var company_used_stat: String? = null
    var company_used_stat_time: String? = null
    var real_begintime: String? = null
    var real_endtime: String? = null
    var multiple_classes: String? = null
    var create_sso_id: String? = null
    var create_realname: String? = null
    var create_heads: String? = null
    var consult_time_text: String? = null
    var teacher_sso_id: String? = null
    var teacher_realname: String? = null
    var teacher_heads: String? = null
    var teacher_im_userid: String? = null
    var cancel_userid: String? = null
    var cate_name: String? = null
    var wait_cancel_status: String? = null
    var wait_cancel_userid: String? = null
    var teacher_phone: String? = null
    var groupid: String? = null
    var create_head: String? = null
    /**
     * A null list is possible when the key is absent, so callers must not assume it is empty.
     */
    var user_lists: List<UserListBean>? = null
    var create_sso_realname: String? = null
    var teacher_sso_realname: String? = null
    var used_hour_str: String? = null
    var used_minute: String? = null
    var nowtime: Long? = null
    var project_name: String? = null
    var project_id: String? = null
    var teacher_position: String? = null
    @JsonProperty("sub_group_info")
    var sub_group_info: GroupInfoBean? = null
    var group_info: GroupInfoBean? = null
    var sub_groupid: String? = null
    /**
     * The fields from here on start with non-null defaults, so a missing key leaves 0, false or an
     * empty string instead of null.
     */
    var teacher_fen: Float? = 0.0f
    var canEdit: Boolean? = false
    var canCancel: Boolean? = false

    /**
     * The key is pinned to "isReady", because a property starting with "is" gets an accessor name
     * that Jackson could map to a different key.
     */
    @JsonProperty("isReady")
    var isReady: Boolean? = false

    @JsonProperty("isFinish")
    var isFinish: Boolean? = false
    var consult_status_desc: String? = ""


    @JsonIgnoreProperties(ignoreUnknown = true)
    class UserListBean : Serializable {
        var sso_id: String? = null
        var sso_realname: String? = null
        var heads: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GroupInfoBean : Serializable {
        var groupid: String? = null
        var group_name: String? = null
    }
}

/*
 * Flat record extending CommShareModel in which every field, flags and dates included, is a
 * nullable String that starts as null. A key missing from the JSON leaves its field null, and
 * unknown keys are ignored by Jackson. Callers must parse and null-check numbers, flags and dates
 * themselves.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ShareMemberModel : CommShareModel() {
    /** 所在部门id*/
    var departmentid: String? = null
    var corpid: String? = null
    var edittime: String? = null
    var realname: String? = null
    var stamp: String? = null


    /**门店名称 */
    var dep_name: String? = null
    /**工号 */
    var userid: String? = null
    /**头像*/
    var head: String? = null
    /**职位ID*/
    var positionid: String? = null
    /**职位名称*/
    var position_name: String? = null
    /**成本*/
    var cost: String? = null
    /**职能分类ID*/
    var groupid: String? = null
    /**分组ID*/
    var group_id: String? = null
    /**员工电话*/
    var phone: String? = null
    /**排序*/
    var sort: String? = null
    /**状态*/
    var status: String? = null
    /**是否已删除*/
    var is_del: String? = null
    /**离职日期*/
    var endtime: String? = null
    /**是否根账号*/

    @JsonProperty("is_root")
    var is_root: String? = null

    /**是否拥有登录权限*/

    @JsonProperty("is_login")
    var is_login: String? = null
    /**员工备注*/

    var remark: String? = null

    var pinyin: String? = null
    var domains: String? = null
    var dep_short_name: String? = null

    var carry_down_remind: String? = null

    /**
     * As on is_root and is_login, the explicit name pins the JSON key, because Kotlin gives an
     * is-prefixed property a getter without the get prefix.
     */
    @JsonProperty("is_manager")
    var is_manager: String? = null

    var begintime: String? = null
    var pl_groupid: String? = null
    var not_come: String? = null
    var allbegintime: String? = null

    var jigou: String? = null

    var pop_groupid:String? = null

}

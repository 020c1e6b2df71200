/*
 * Carries one user's profile, company and permission data as parsed from JSON, with most fields a
 * nullable String so missing keys stay null. Several flags hold "1"/"0" text rather than booleans,
 * and invite_code, md5_invite_code and lesson_id are typed Any so any JSON shape is accepted.
 * Company details come both as a single CompanyItem and as a mutable list of OtherCompanyItem
 * entries.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CompanyItem
import com.dalrerel.cloudcoach.comm.model.OtherCompanyItem
import java.io.Serializable

/**
 * Unknown keys are ignored, so new server fields do not break parsing of this large payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PersonalAllDataItem : Serializable {

    /**
     * 用户信息
     */
    var access_token // 不为空是1，空为0
            : String? = null
    var id: String? = null
    var userid: String? = null
    var username: String? = null
    var realname: String? = null
    var login_email: String? = null
    var login_mobile: String? = null

    /**
     * 1是男 0是女 string和int类型通用
     */
    var gender: String? = null
    /**
     * Dates and times in this class stay as raw strings; no parsing or format check happens here.
     */
    var birthday: String? = null
    var email: String? = null
    var head: String? = null
    var avater: String? = null
    var mobile: String? = null
    var position_name: String? = null
    var pl_groupid: String? = null
    var login: String? = null
    var custom: String? = null

    /**
     * 部门id
     */
    var dep_id: String? = null

    /**
     * 部门名称
     */
    var dep_name: String? = null

    /**
     * 用户表中的组id
     */
    var groupid: String? = null
    var positionid: String? = null
    var activate: String? = null
    var jigou // company，dept，position取到司级，部级，组级
            : String? = null
    var corpid: String? = null

    /**
     * 用户公司,company_logo一起获取
     */
    var company: String? = null

    /**
     * 单公司的时候为空,而上面的company有空与新的公司名字
     */
    var company_logo: String? = null
    var has_other_amount: String? = null
    var last_login_ip: String? = null
    var last_login_time: String? = null
    var status: String? = null
    var update_time: String? = null
    var guide: String? = null
    var modelid: String? = null
    /**
     * ip地址*
     */
    var reg_ip: String? = null
    var reg_time: String? = null

    /**
     * 0超级管理员，1非超级管理员
     */
    @JsonProperty("is_root")
    var is_root: String? = null

    /**
     * 1为集团公司 否则为正常公司
     */
    @JsonProperty("is_group_corp")
    var is_group_corp: String? = null

    /**
     * 公司兑换码
     */
    var invite_code: Any? = null
    /**
     * Typed Any like invite_code, so Jackson fills it with whatever JSON type arrives, such as a
     * string, number, map or list; callers must check the type before use.
     */
    var md5_invite_code: Any? = null

    /**
     * 课程码
     */
    var lesson_id: Any? = null

    /**
     * 应用id
     */
    var domains: String? = null

    /**
     * 应用key
     */
    var app_key: String? = null

    /**
     * 子域名
     */
    var group_pid: String? = null

    /**
     * 汇报标识该成员汇报上级为哪个组的人
     */
    var ismanager: String? = null

    /**
     * 是否是部门负责人1为负责人，0为成员
     */
    @JsonProperty("is_manager")
    var is_manager: String? = null

    /**
     * 公司列表
     */
    var companies: CompanyItem? = null

    /**
     * 删除标志
     */
    @JsonProperty("is_del")
    var is_del: String? = null

    /**
     * 是否已通过
     */
    @JsonProperty("is_pass")
    var is_pass: String? = null

    /**
     * Mutable so callers can add or remove companies after parsing; stays null when the key is
     * absent.
     */
    var other_company: MutableList<OtherCompanyItem>? = null

    /**
     * 组id
     */
    var group_id: String? = null

    /**
     * 弹开权限组的id
     */
    var pop_groupid: String? = null
}

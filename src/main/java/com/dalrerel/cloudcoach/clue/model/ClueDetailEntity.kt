/*
 * Holds the clue detail payload that Jackson deserializes from a JSON response: a header summary,
 * the detailed basic and system records, custom fields, button permissions and a sharing flag. The
 * types only carry data; callers read the head for the page summary, detail.basic and
 * detail.system for the field groups, and jurisdiction to decide which actions to offer. Every
 * nested type also implements Serializable, which Java serialization of the outer object needs for
 * any nested value that is not null. Fields missing from the JSON keep their initializer values.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import java.io.Serializable

/**
 * 线索详情的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClueDetailEntity : Serializable {
    /**
     * Null when the response has no head object, so callers must null-check head and detail before
     * reading nested fields.
     */
    var head: HeadEntity? = null
    var detail: DetailEntity? = null

    /**
     * Starts as an empty list, so code that iterates it needs no null check when the key is absent
     * from the JSON.
     */
    var customDataList: ArrayList<ProjectCustomBean> = ArrayList() //自定义字段
    var jurisdiction: JurisdictionEntity? = null  // 线索详情页一些按钮的权限
    @JsonProperty("is_share_user")
    var is_share_user: String? = null //是否是共享人 1:是，0:否
    /**
     * Returns the same value as the property; JvmName gives it the JVM method name shareUser.
     */
    @JvmName("shareUser") fun is_share_user() = is_share_user


    /**
     * Summary data for the page header; status uses the same numeric codes as BasicEntity.status,
     * sent as strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HeadEntity : Serializable {
        var name: String? = null
        var corp_name: String? = null
        var status: String? = null//1 未开始 2 正在跟进 3 常规待办 4 预购客户   5 正式客户  6 战略合作伙伴  7 公关人脉 8无意向客户

        var remaining_time: String? = null

        var userid: String? = null
        var realname: String? = null
        var gonghai_category: String? = null //公海类型 意向线索 普通线索  (客户公海使用已客户使用原字段)
        var source_name: String? = null
        /**
         * Null when the key is absent, which callers must tell apart from an empty list.
         */
        var partner_arr: List<PartnerEntity>? = null
        var clue_group: String? = null
        var clue_group_name: String? = null

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PartnerEntity : Serializable {
        var userid: String? = null
        var realname: String? = null
        var head: String? = null
    }


    /**
     * The full record, split into the editable basic fields and system-maintained fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DetailEntity : Serializable {
        var basic: BasicEntity? = null
        var system: SystemEntity? = null
        var clue_id: String? = null
        var clue_type: String? = null //clue客户 angel天使 invest 知投
        @JsonProperty("is_gonghai")
        var is_gonghai: Int? = 0 //线索是否在公海 1 是  0 否

        /**
         * Unlike its sibling classes it has no ignoreUnknown annotation, so whether unknown keys
         * inside basic fail deserialization depends on the ObjectMapper's
         * FAIL_ON_UNKNOWN_PROPERTIES setting.
         */
        class BasicEntity : Serializable {
            var name: String? = null
            var corp_name: String? = null
            var trade: String? = null
            var trade_name: String? = null
            var dep: String? = null
            var position: String? = null
            var phone: String? = null
            var sex: String? = null
            var tel: String? = null
            var qq: String? = null
            var wechat: String? = null
            var email: String? = null
            var pro_city_area: String? = null
            var address: String? = null
            var postcode: String? = null
            var source_name: String? = null
            var gonghai_category: String? = null
            var note: String? = null
            var status: String? = null//1 未开始 2 正在跟进 3 常规待办 4 预购客户   5 正式客户  6 战略合作伙伴  7 公关人脉 8无意向客户
            var gonghai_id: String? = null
            var area: String? = null
            var city: String? = null
            var province: String? = null
            var trade_id: String? = null// 行业ID
            var trade_id_two: String? = null //	 子行业ID（trade_id_one、trade_id_two、trade_id_three三个字段 如果只能选择一个就是传trade_id_one如果能选两个就传trade_id_two  后面以此类推）
            var source_id: String? = null
            /**
             * JsonProperty pins the JSON key to this exact name, so mapping does not depend on how
             * the accessor for an is_ prefixed property is named.
             */
            @JsonProperty("is_back_to_adduser")
            var is_back_to_adduser: String? = null//线索放进公海后，本记录的录入人是否仍为本人，0：否，1：是

            var realname: String? = null//录入人真实姓名
            var userid: String? = null//录入id
            var distri_user: String? = null //负责人

            /**
             * Defaults to 0, which lies outside the listed codes 1 to 3, so a missing key does not
             * match any of those clue types.
             */
            var type: Int? = 0 //线索类型 1 未分配线索 2 待跟进线索 3 放弃线索

            var number: String? = null //number	联系人编号
            var clue_group: String? = null //合作线索组id
            var clue_group_name: String? = null  //所属线索组名称
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class SystemEntity : Serializable {
            var last_fo_time: String? = null

            /**
             * JsonProperty keeps the JSON key exactly is_lock for the same reason as the other is_
             * fields.
             */
            @JsonProperty("is_lock")
            var is_lock: String? = null

            var remaining_time: String? = null
            var realname: String? = null//录入人真实姓名
            var userid: String? = null//录入id
            var dep: String? = null
            var addname: String? = null
            var edit_user: String? = null
            var distri_user: String? = null
            var addtime: String? = null
            var edit_time: String? = null
            var distri_time: String? = null
            var return_times: String? = null
            var return_reason: String? = null
            var number: String? = null //number	联系人编号

        }

    }

    /**
     * 线索详情页一些按钮的权限
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class JurisdictionEntity : Serializable {
        /**
         * Each permission defaults to 0 when its key is missing, so a missing permission reads the
         * same as a 0 sent by the server.
         */
        var follow_add: Int? = 0  //跟进并新增联系人弹窗
        var can_add_jlsf: Int? = 0  //是否能添加系统推送线索，方便我的的“待推送线索”中添加
        var recover: Int? = 0// 恢复
        var save_clue: Int? = 0// 暂存公海
        var change_status: Int? = 0// 变更状态
        var change_user: Int? = 0// 转移
        var transfer: Int? = 0// 移交其他员工
        var transform: Int? = 0// 转化为客户
        var send_back: Int? = 0// 退回
        var del: Int? = 0// 删除
        var get: Int? = 0// 捞取
        var allot: Int? = 0// 分配线索
    }
}

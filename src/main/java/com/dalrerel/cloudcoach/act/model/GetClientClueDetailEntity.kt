/*
 * Holds the detail of one clue as Jackson-bound nullable strings, plus a list of FieldEntity items
 * for extra fields. Every property except FieldEntity.is_show defaults to null, so a missing JSON
 * key leaves null rather than empty text. Unknown keys are ignored in both classes. Both implement
 * Serializable, so an instance can be passed between components together with its field entries.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * ignoreUnknown lets the response carry keys not declared here without failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetClientClueDetailEntity : Serializable {
    /**
     * 成交额
     */
    var achievement: String? = null

    /**
     * 负责人部门Id
     */
    var adddep_id: String? = null

    /**
     * 创建人
     */
    var addname: String? = null

    /**
     * 线索地址
     */
    var address: String? = null

    /**
     * 拓客时间
     */
    var addtime: String? = null

    /**
     * 负责人userid
     */
    var adduser: String? = null

    /**
     * 地区
     */
    var area: String? = null

    /**
     * 生日
     */
    var birthday: String? = null

    /**
     * 城市
     */
    var city: String? = null

    /**
     * 客户id
     */
    var client_id: String? = null

    /**
     * 客户名称
     */
    var client_name: String? = null

    /**
     * 客户联系人Id
     */
    var contact_id: String? = null

    /**
     * 企业名称
     */
    var corp_name: String? = null

    var corpid: String? = null

    /**
     * 部门
     */
    var dep: String? = null

    /**
     * 部门id
     */
    var dep_id:  String? = null

    /**
     * 部门名称
     */
    var dep_name: String? = null

    /**
     * 上次私海分配时间
     */
    var distri_time: String? = null

    /**
     * 上次私海负责人
     */
    var distri_user: String? = null

    /**
     * 到期时间
     */
    var dq_time: String? = null

    /**
     * 最后编辑时间
     */
    var edit_time: String? = null

    /**
     * 邮箱
     */
    var email: String?  = null

    /**
     * 扩展字段
     */
    var field: List<FieldEntity?>? = null

    /**
     * 公池cate
     */
    var gonghai_cate: String? = null

    /**
     * 客户分组
     */
    var group: String? = null

    /**
     * 线索id
     */
    var id: String? = null

    /**
     * 是否删除
     */
    var is_del: String? = null

    /**
     * 是否锁定数据
     */
    var is_lock: String? = null

    /**
     * Like the other is_ flags here, this is kept as a string rather than a Boolean, so checks
     * must compare its text.
     */
    var is_return: String? = null

    /**
     * 是否签到过
     */
    var is_signin: String? = null

    /**
     * 是否官网注册
     */
    var is_site_reg: String? = null

    /**
     * 是否是自己负责的
     */
    var is_tome: String? = null

    var is_transform_followup: String? = null

    /**
     * 固定电话
     */
    var main_tel: String? = null
    var mark: String? = null
    var market_activity: String? = null
    var minor_phone: String? = null
    var minor_tel: String? = null
    var name: String? = null

    /**
     * 说明
     */
    var note: String? = null

    var order_time: String? = null

    /**
     * 手机
     */
    var phone: String? = null

    /**
     * 职位
     */
    var position: String? = null

    /**
     * 邮编
     */
    var postcode: String? = null

    var proccontent: String? = null

    var procstate: String? = null

    /**
     * 产品
     */
    var productids: String? = null
    /**
     * Held as one string beside productids; nothing in this class splits either value into a list.
     */
    var products: String? = null
    var province: String? = null
    var qq: String? = null
    var realname: String? = null

    /**
     * Kept as text, so a count must be parsed before any arithmetic.
     */
    var return_times: String? = null

    /**
     * 性别
     */
    var sex: String? = null

    /**
     * 网址
     */
    var site: String? = null
    /**
     * 渠道
     */
    var source_id: String? = null
    /**
     * Paired with source_id, but the two are set independently from JSON, so nothing here keeps
     * them consistent.
     */
    var source_name: String? = null

    var stamp: String? = null

    /**
     * 线索状态
     */
    var status: String? = null

    /**
     * Set separately from status in the same way, so the two can disagree if the response does.
     */
    var status_name: String? = null

    /**
     * 客户电话
     */
    var tel: String?  = null

    /**
     * 所属行业
     */
    var trade_id: String? = null
    /**
     * Paired with trade_id in the same independent way.
     */
    var trade_name: String? = null

    /**
     * 转化后的客户Id
     */
    var transform_client_id: String? = null

    /**
     * 转化后的机会Id
     */
    var transform_project_id: String? = null

    /**
     * 转化时间
     */
    var transform_time: String? = null

    /**
     * 拓客人
     */
    var userid: String? = null

    var wechat: String? = null
    var weibo: String? = null

    /**
     * 中标金额
     */
    var winamount: String? = null

    var wintime: String? = null

    /**
     * One entry of the field list; it also ignores unknown keys and is Serializable, so the
     * enclosing object serializes together with its list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldEntity : Serializable {
        /**
         * Spelled filedType, so Jackson binds it only from a JSON key with that exact spelling.
         */
        var filedType: String? = null
        /**
         * The only non-nullable property in this file, so a missing key leaves 0 rather than null.
         */
        var is_show: Int = 0
        var name: String? = null
        var type: String? = null
        /**
         * Held as text whatever the entry's type says.
         */
        var value: String? = null
    }
}

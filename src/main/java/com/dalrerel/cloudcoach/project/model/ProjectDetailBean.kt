/*
 * Holds one project's detail as Jackson reads it from JSON, with nested record types for
 * observers, partners, logic entries and funnel steps. The permission helpers turn the integer and
 * string flags into booleans for callers. convert() must run after deserialization to fill
 * partnersList, observerList, peopleList and productBeanList and the product summary strings from
 * the raw arrays. projectHaveChange() reads only the raw project_product list and does not depend
 * on convert().
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.Member
import java.io.Serializable

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra fields from the
 * server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectDetailBean : Serializable {
    var id: String? = null //项目ID
    var userid: String? = null //	负责人ID
    var name: String? = null // 	商机名称
    var amount: String? = null //订单总额
    var stage: String? = null //商机阶段
    /**
     * Compared as a string; canEdit() treats only "0" as still in progress.
     */
    var close_status: String? = null //结束状态 0：进行中 1|赢单 2丢单
    var dealtime: String? = null // 预计成交时间，时间戳
    var partners: String? = null // 商机伙伴
    var observer: String? = null //观察者ID,多个用逗号隔开
    var project_type: String? = null //商机类型
    var config_id: String? = null //商机配置ID
    var realname: String? = null //负责人
    var deps_name: String? = null //负责人部门
    var observer_arr: List<ObserverArrBean>? = null //观察者列表
    var partners_arr: List<PartnersArrBean>? = null //其他伙伴列表
    /**
     * Starts empty and is filled from partners_arr when convert() runs.
     */
    var partnersList: ArrayList<Member> = ArrayList()
    var observerList: ArrayList<Member> = ArrayList() //观察者列表
    var peopleList: ArrayList<Member> = ArrayList() //联系人
    var project_product_str //商机产品字符串
            : String? = null
    var dep_id: String? = null //负责人的部门ID
    var trade_name: String? = null //商机行业
    var client_name: String? = null //客户名称
    var client_id: String? = null //客户ID
    var productInfo //商机产品str
            : String? = null
    /**
     * Filled by convert() with one entry per project_product item, in the same order.
     */
    var productBeanList: ArrayList<ProductBean> = ArrayList()
    var corpid: String? = null
    var service: String? = null
    var consult_auth = 0 //加入服务权限
    var project_product: ArrayList<ProjectProductBean>? = null //项目产品数据
    var logic_people: List<PeopleBean>? = null //联系人
    var situation_logic: List<LogicSituationEntity>? = null //基本逻辑
    var procedure_logic: List<LogicSituationEntity>? = null //过程逻辑
    var logic_situation: List<LogicSituationEntity>? = null //所有逻辑
    var chief_contact: String? = null //主要联系人
    var chief_contact_phone: String? = null //主要联系人电话
    var chief_contact_id: String? = null //主要联系人id
    var other_contact_ids: String? = null //其他联系人Ids
    var trade_id: String? = null
    var project_type_name: String? = null //商机类型名称
    /**
     * The annotation fixes the JSON key to the name as written, for a Kotlin property whose name
     * begins with "is".
     */
    @JsonProperty("is_share_user")
    var is_share_user: String? = null //0不是共享，1查看，2编辑
    var save_auth: Int = 0 //1有编辑权限 0没有编辑权限
    var new_consult_id: String? = null
    @JsonProperty("is_bxn")
    var is_bxn: String? = null
    var can_add_follow: Int = 0   //是否可以手动加入服务
    var can_add_jlsf: Int = 0
    var pro_anaylse_logic_id: String? = null
    var can_save_client_custom_field: String? = null
    var amount_str: String? = null
    var down_payment: String? = null
    var down_payment_str: String? = null
    var analysisMsg: String? = null
    var analysisCode = 0
    var other_contact_arr: List<out Member>? = null
    var other_contact_arr_new: List<out Member>? = null
    var funnel_arr: List<FunnelEntity>? = null
    var closerate: String? = null
    var necessaryType:Boolean = false
    var spbe: Int = 0
    var trade_parent_name: String? = null
    var trade_parent_id: String? = null
    var project_del: Int = 0
    var project_copy: Int = 0
    var dealtime_str: String? = null
    var people_add = 0 //0-不能添加联系人 1-可以添加联系人
    var item_coding: String? = null
    var close_open_auth = 0 // 	关闭/启用商机权限 0 不可以 1 可以
    var principal_auth = 0 //是否有添加收款计划商机负责人1有，0没有
    var audit_status: String? = null //审核状态.1.审核中 2.通过 3.驳回【null 没有审核】
    @JsonProperty("is_auto_item_coding")
    var is_auto_item_coding: String? = null //是否启用商机编码规则自动编号0:否 1:是
    var save_pro_userid //能否编辑负责人，1能0不能
            = 0
    var carry_down = 0 //0-不能下载 1-可以下载
    var project_close_confirm_setting: String? = null //结束商机确认信息类型
    var consult_style: String? = null



    /**
     * Each permission helper returns true only when its flag is exactly 1; 0 or any other value
     * means the action is not allowed.
     */
    fun canPeopleAdd(): Boolean {
        return people_add == 1
    }

    fun canDelPro(): Boolean {
        return project_del == 1
    }

    fun canCopyPro(): Boolean {
        return project_copy == 1
    }


    fun canDel(): Boolean {
        return save_auth == 1
    }

    /**
     * Unlike canDel(), editing also needs close_status "0". A project with save_auth 1 and
     * close_status "1" can be deleted but not edited, and a null close_status blocks editing.
     */
    fun canEdit(): Boolean {
        return save_auth == 1 && "0" == close_status
    }

    fun canClose(): Boolean {
        return close_open_auth == 1
    }

    fun canForward(): Boolean {
        return save_pro_userid == 1
    }

    fun canCarryDown(): Boolean {
        return carry_down == 1
    }

    fun projectHaveChange(): Boolean {
        // A null or empty product list counts as no change.
        if (project_product.isNullOrEmpty()) {//为空
            return false
        }
        project_product?.apply {
            forEach {
                // The first product whose status is "del" or "file" ends the loop with true; any
                // other status, including null, is passed over.
                if (it.status == "del" || "file" == it.status) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The nested types are Serializable so the outer bean can be serialized together with its
     * lists.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ObserverArrBean : Serializable {
        var id: String? = null
        var realname: String? = null
        var head: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PartnersArrBean : Serializable {
        var id: String? = null
        var realname: String? = null
        var head: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LogicSituationEntity : Serializable {
        /**
         * name : 商机配置
         * shortname : 商机配置
         * title : 企业使用的是MS
         * index : 0
         */
        var name: String? = null
        var shortname: String? = null
        var title: String? = null
        var index: String? = null
        var key: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FunnelEntity : Serializable {
        /**
         * title : 操作人
         * value :
         * type : input
         * sub_id : -1
         * funnel_role_id : 1
         * action_arr : []
         * value_arr : []
         */
        var title: String? = null
        var value: String? = null
        var type: String? = null
        var sub_id: String? = null
        var funnel_role_id: String? = null
        var action_arr: List<ActionValue>? = null
        var value_arr: List<FunnelValue>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FunnelValue : Serializable {
        /**
         * title : 信息
         * value : 1
         */
        var title: String? = null
        var value: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ActionValue : Serializable {
        /**
         * name : 备注
         * color : 000000
         * type : 1
         * id : 1
         */
        var name: String? = null
        var color: String? = null
        var type: String? = null
        var id: String? = null
    }


    /**
     * Each call appends to the four target lists without clearing them, so calling it twice adds
     * every member and product a second time. A null source array is skipped and leaves its target
     * list unchanged.
     */
    fun convert() {
        //分解观察者
        observer_arr?.apply {
            forEach {
                // Null entries in the array are skipped.
                if (it != null) {
                    val member = Member()
                    member.id = it.id
                    member.name = it.realname
                    member.head = it.head
                    observerList.add(member)
                }
            }
        }

        //分解其他伙伴
        partners_arr?.apply {
            forEach {
                if (it != null) {
                    val member = Member()
                    member.id = it.id
                    member.name = it.realname
                    member.head = it.head
                    partnersList.add(member)
                }
            }
        }
        //分解联系人
        logic_people?.apply {
            forEach {
                if (it != null) {
                    // Only the id, taken from contact_id, and the name are copied; head is not set
                    // for contacts.
                    val member = Member()
                    member.id = it.contact_id
                    member.name = it.name
                    peopleList.add(member)
                }
            }
        }
        //分解商机产品
        val builder = StringBuilder()
        project_product?.apply {
            forEach {
                // The separator goes before every item except the first, so entries are joined by
                // single spaces with none at either end.
                if (builder.isNotEmpty()) {
                    builder.append(" ")
                }
                // For products A with amount 100 and B with amount 50, the summary becomes "A(100)
                // B(50)".
                val productStr = it.product_name + "(" + it.amount + ")"
                builder.append(productStr)
                val productBean = ProductBean()
                productBean.id = it.product_id
                productBean.products = it.product_name
                // The product's amount is stored as price on the ProductBean.
                productBean.price = it.amount
                productBean.count = it.count
                productBean.discount = it.discount
                productBean.unit_price = it.unit_price
                productBean.unit_price_new = it.unit_price_new
                productBean.parentid = it.parentid
                productBeanList.add(productBean)
            }
            // Both strings get the same summary. An empty list sets them to an empty string, while
            // a null list leaves them as they were.
            productInfo = builder.toString()
            project_product_str = productInfo
        }
    }


}

/*
 * Holds a client's detail record as read by Jackson, split into nested basic, system, site, head
 * and permission sections plus flat top-level fields. convert() derives the private-pool flag and
 * the owner display strings from userid, authorization_corp and the department and member lists.
 * Those derived fields keep their defaults until convert() is called. The button and edit checks
 * read only the jurisdiction section: a flag counts as granted when it equals 1, and a missing
 * section counts as denied. Every class here is Serializable, so the whole tree can be passed as
 * one object.
 */
package com.dalrerel.cloudcoach.client.model

import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import java.io.Serializable

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and each nested class repeats
 * this.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ClientDetailNew:Serializable {
    var basic:ClientDetailBasic?=null
    @JsonProperty("system")
    var system:ClientDetailSystem?=null
    var site:ClientDetailSite?=null
    var head:ClientDetailHead?=null
    var jurisdiction:ClientDetailJurisdiction?=null
    var id:String?=null
    var name:String?=null
    var client_type:String?=null
    var client_type_name:String?=null
    var authorization_corp:String?=null
    var authorization_deps:String?=null
    var authorization_member:Int?=0
    var client_dep:ArrayList<ShareDepartmentModel>?=null
    var client_member:ArrayList<ShareMemberModel>?=null
    var userid:String?=null
    var audit_status:Int?=0

    @JsonProperty("is_share_user")
    var is_share_user:String?=null
    /**
     * JvmName gives this function its own JVM signature, so it does not clash with the accessor
     * generated for the is_share_user property.
     */
    @JvmName("shareUser") fun is_share_user() = is_share_user

    //是否私海
    var isPrivate:Boolean = false
    //客户负责人及权限
    var ownerDeptString:String?=null
    var ownerString:String?=null

    //判断是否是可见客户私海
    fun convert() {
        // The flag is true only when userid is non-empty and not "0". For example, "123" gives
        // true and "0" gives false, while null or "" take the else branch and give false.
        isPrivate = if (!TextUtils.isEmpty(userid)) {
            userid == null || userid != "0"
        } else {
            false
        }
        //处理权限字段
        if (authorization_corp.equals("1")) {
            // Company-wide authorization replaces both lists, and the department string is
            // cleared.
            ownerString = "全公司"
            ownerDeptString = ""
        } else {
            val departstr = StringBuilder()
            client_dep?.let { list ->
                list.forEach {
                    // A separator goes before every name except the first, so departments A and B
                    // become "A，B". A null or empty list leaves an empty string.
                    if (departstr.isNotEmpty()) departstr.append("，");
                    departstr.append(it.name)
                }
            }
            ownerDeptString = departstr.toString()
            val constr = StringBuilder()
            client_member?.let { list ->
                list.forEach {
                    // Member real names are joined by the same rule.
                    if (constr.isNotEmpty()) constr.append("，");
                    constr.append(it.realname)
                }
            }
            ownerString = constr.toString()
        }
    }

    /**
     * Returns true when any of get, allot or del equals 1. The else-if chain stops at the first
     * match, and a null jurisdiction makes every comparison false.
     */
    fun canClientOpenMoreButton():Boolean? {
        var visible = false
        if (jurisdiction?.`get`==1) {//领取到私海
            visible = true
        } else if(jurisdiction?.allot==1) {//分配
            visible = true
        } else if(jurisdiction?.del==1) {//删除
            visible = true
        }
        return visible
    }

    /**
     * Returns true when allot or send_back equals 1, with the same null handling as
     * canClientOpenMoreButton.
     */
    fun canClientMoreButton():Boolean? {
        var visible = false
        if(jurisdiction?.allot==1) {//分配
            visible = true
        } else if (jurisdiction?.send_back == 1) {//退回公海
            visible = true
        }
        return visible
    }

    //编辑权限
    fun canEdit():Boolean?{
        // null == 1 is false, so a missing jurisdiction denies editing.
        return jurisdiction?.save_client == 1
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailBasic:Serializable {
        var client_name:String?=null
        var url:String?=null
        var email:String?=null
        var postcode:String?=null
        var phone:String?=null
        var fax:String?=null
        var registered_capital:String?=null
        var registered_capital_str:String?=null
        var gonghai_name:String?=null
        var gonghai:String?=null
        var staff_number:String?=null
        var staff_number_str:String?=null
        var note:String?=null
        var trade_id_one:String?=null
        var trade_name:String?=null
        var trade_id_two:String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailSite:Serializable {
        var dir:String?=null
        var province_id:String?=null
        var city_id:String?=null
        var area_id:String?=null
        var district:String?=null
        var place:String?=null
    }

    /**
     * The outer class's checks treat a flag of 1 as granted and 0 as denied, and 0 is the default
     * when a key is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailJurisdiction:Serializable {
        var allot = 0//分配

        var send_back = 0//回流公海

        var del=0//删除客户

        var apply = 0//申请删除客户

        var recover = 0//回收删除客户

        var `get` = 0//领取到私海

        var save_client = 0//编辑客户

        var create_client = 0//创建客户

        var can_edit_invocie = 0//是否可编辑发票或沟通信息

        var add_contact=0 // 是否添加联系人

        var can_add_jlsf=0 // 是否添加记录时分

        var add_project = 0//0:不允许添加项目1:允许添加项目

        var del_client_contact = 0//删除客户联系人

        var manger_follow_add = 0//添加管理跟进

        var add_client_funnel = 0//客户关联漏斗

        var del_client = 0//删除客户

        var follow_add = 0//申请跟进
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailSystem:Serializable {
        var dep_name:String?=null
        var dep_id:String?=null
        var addtime_str:String?=null
        var user_realname:String?=null
        var edittime_str:String?=null
        var save_name:String?=null
        var fenpei_name:String?=null
        var fenpei_time_str:String?=null
        var newest_followup_time_str:String?=null
        var send_back_count:String?=null
        var shixian:String?=null
        var create_name:String?=null
        var reason:String? = null
        var clue_id:String?=null
        var clue_name:String?=null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailHead:Serializable {
        var user_name:String?=null
        var gonghai_name:String?=null
        var fo_addtime_str:String?=null
        var contact_count:String?=null
        var contact_count_str:String?=null
        var contact_message:List<ContactItemBean>?=null
        var project_count:String?=null
        var participant_count:String?=null
        var participant_count_str:String?=null
        var amount:String?=null
        var amount_str:String?=null
        var returned_money:String?=null
        var returned_money_str:String?=null
    }
}

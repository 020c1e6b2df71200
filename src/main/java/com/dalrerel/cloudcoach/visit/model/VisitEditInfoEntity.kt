/*
 * Holds the editable fields of one visit, read from JSON with unknown keys ignored, and turns its
 * nested contact and participant lists into Member lists. Jackson fills visit_contacts and ouruser
 * with the nested entity types; convert() then reads them and appends a Member for each entry to
 * contactList and memberList. convert() appends without clearing, so a second call adds every
 * entry again.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.Member

import java.io.Serializable
import java.util.ArrayList

/**
 *描述：拜访编辑的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitEditInfoEntity : Serializable {
    var actiontype: String? = null//活动方式 0会议1附属拜访
    var actiontypename: String? = null
    var client_id: String? = null
    var client_name: String? = null //客户名称
    var corpid: String? = null
    var id: String? = null //拜访id
    @JsonProperty("is_add_user")
    var is_add_user: String? = null  //参与人是否显示加号 没有加号
    @JsonProperty("is_edit_resource")
    var is_edit_resource: String? = null //资源申请字段是否可编辑 0不可编辑 1可编辑
    /**
     * Declared as Int here, so it stays 0 when the JSON has no logic_id.
     */
    var logic_id = 0 //logicid
    var observer: String? = null //拜访人
    var ouruser: List<OuruserEntity>? = null//参与人
    var project_id: String? = null //项目id
    var project_name: String? = null //项目名称
    var realname: String? = null //负责人
    var resource_apply_note: String? = null //申请理由
    var resource_end_time: String? = null //暂估剩余时间
    var resource_note: String? = null //预计申请资源
    var resource_type_id: String? = null //申请资源类型
    var resource_type_name: String? = null //名字等同id
    var resource_user_id: String? = null //资源负责人
    var resource_user_name: String? = null //名字等同id
    var task_id: String? = null //任务id
    var userid: String? = null //客户经理id
    var visit_contacts: List<VisitContactsEntity>? = null //联系人
    var visit_date: String? = null //拜访日期
    /**
     * Both lists start empty and are filled by convert().
     */
    var contactList = ArrayList<Member>()
    var memberList = ArrayList<Member>()

    /**
     * Contacts map id and name straight across; participants map userid to id, realname to name,
     * and also copy head. Example: ouruser [{userid "7", realname "Li"}] gives one Member with id
     * "7" and name "Li". A null source list adds nothing.
     */
    fun convert() {
        if (visit_contacts != null) {
            for (entity in visit_contacts!!) {
                val member = Member()
                member.id = entity.id
                member.name = entity.name
                contactList.add(member)
            }
        }
        if (ouruser != null) {
            for (entity in ouruser!!) {
                val member = Member()
                member.id = entity.userid
                member.name = entity.realname
                member.head = entity.head
                memberList.add(member)
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class VisitContactsEntity : Serializable {

        var name: String? = null
        var id: String? = ""
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class OuruserEntity : Serializable { //参与人

        var userid: String? = null
        var realname: String? = null
        /**
         * convert() does not copy this flag, so it is not carried into memberList.
         */
        var is_del = 0 //1表示是联系人;0表示不是联系人
        var head: String? = null

    }

}

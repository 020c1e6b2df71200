/*
 * Holds a department's id, name, sub-departments and members parsed from JSON; memberList stays
 * null until convert() rebuilds it from member.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class DepartmentAndMember : Serializable {
    var dep_id: String? = null
    var dep_name: String? = null

    var dep: List<DepartmentItem>? = null
    var member: List<ShareMemberModel>? = null

    fun convert() {
        // Replaced on each call, so repeated calls never duplicate entries; a null member yields
        // an empty list, not null.
        memberList = ArrayList()
        member?.forEach {
            val memberItem = Member()
            memberItem.id = it.userid
            memberItem.name = it.realname
            memberItem.head = it.head
            memberList?.add(memberItem)
        }
    }

    var memberList: ArrayList<Member>? = null

}

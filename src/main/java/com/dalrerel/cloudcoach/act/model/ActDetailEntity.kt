/*
 * Holds one activity's detail as Jackson binds it, ignoring unknown JSON keys. The link data sits
 * in an ActLinkDataEntity, and partners and extra fields sit in nested lists. memberList only
 * reflects the partners after convert has been called on the bound object.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.Member
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ActDetailEntity : Serializable {
    /**
     * Stays 0 when the JSON gives no value, and so does lookcount.
     */
    var cluecount = 0
    var userid: String? = null
    var realname: String? = null
    var group_id: String? = null
    var dep_id: String? = null
    var corpid: String? = null
    var starttime: String? = null
    var starttime_str: String? = null
    var endtime: String? = null
    var endtime_str: String? = null
    var addtime: String? = null
    var save_auth: String? = null
    var del_auth: String? = null
    var add_link: String? = null
    var id: String? = null
    var activityaddr: String? = null
    var activityname: String? = null
    var lookcount = 0
    var partners: String? = null
    var linkData: ActLinkDataEntity? = null

    /**
     * Binds the JSON key is_del to this property explicitly.
     */
    @JsonProperty("is_del")
    var is_del: String? = null
    var partnersinfo: List<PartnersinfoEntity>? = null

    var field: List<FieldEntity>? = null
    var memberList = ArrayList<Member>()

    /**
     * The list is cleared first, so repeat calls do not duplicate members, and a null partnersinfo
     * leaves it empty. Example: two partner entries give two Members, with userid, realname and
     * head copied to id, name and head.
     */
    fun convert() {
        memberList.clear()
        partnersinfo?.forEach {
            val member = Member()
            member.id = it.userid
            member.name = it.realname
            member.head = it.head
            memberList.add(member)
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldEntity : Serializable {
        var type: String? = null
        var name: String? = null
        var value: String? = null
        var is_show = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PartnersinfoEntity : Serializable {
        var userid: String? = null
        var realname: String? = null
        var head: String? = null
    }
}

/*
 * Binds a tree reply in which dep_list and member_list hold child departments and members, and
 * MemberListEntity carries its own dep_list and member_list, so the structure can nest. Unknown
 * keys are skipped at every level and any missing list stays null.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * One level of the organisation tree: its sub-departments and its members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OrgEntity : Serializable {
    var dep_id: String? = null
    var id: String? = null
    var name: String? = null
    var head: String? = null
    var realname: String? = null
    var userid: String? = null
    var dep_list: List<DepListEntity>? = null
    var member_list: List<MemberListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DepListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        /**
         * memberCount defaults to 0 when the key is absent.
         */
        var memberCount: Int = 0
        var parentid: String? = null
        var realname: String? = null
        var userid: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MemberListEntity : Serializable {
        var userid: String? = null
        var realname: String? = null
        var head: String? = null
        var deptName: String? = null
        var departmentid: String? = null
        // Read as isCanSelect, written as canSelect or setCanSelect().
        @set:JvmName("canSelect_")
        var canSelect: Boolean = true
        /**
         * Only mirrors canSelect; it has no backing field of its own.
         */
        val isCanSelect: Boolean get() = canSelect
        fun setCanSelect(value: Boolean) { canSelect = value }
        var dep_list: List<DepListEntity>? = null
        var member_list: List<MemberListEntity>? = null
    }
}

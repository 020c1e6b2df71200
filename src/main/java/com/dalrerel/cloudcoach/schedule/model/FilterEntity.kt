package com.dalrerel.cloudcoach.schedule.model

import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * The schedule list's filter options: the date ranges, the departments with their members, and
 * the whole organisation under more.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FilterEntity : Serializable {
    var list: List<ListEntity>? = null
    var dep_member: List<DepMemberEntity>? = null
    var more: MoreEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var title: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DepMemberEntity : Serializable {
        var id: String? = null
        var key: String? = null
        var name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MoreEntity : Serializable {
        var dep_list: List<OrgEntity.DepListEntity?>? = null
        var member_list: List<OrgEntity.MemberListEntity?>? = null
    }
}

/*
 * Extends CommShareModel with a parent id, a short name, three int flags that stay 0 when absent,
 * an explicitly keyed is_user flag and an optional nested member list.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ShareDepartmentModel : CommShareModel() {

    var parentid: String? = null

    var short_name: String? = null

    var top: Int = 0

    var whether_dep: Int = 0

    var whether_del: Int = 0

    @JsonProperty("is_user")
    var is_user : Int = 0

    var member: List<ShareMemberModel>? = null

}

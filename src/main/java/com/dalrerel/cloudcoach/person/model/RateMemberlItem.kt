/*
 * Holds one member row of a completion-rate list parsed from JSON.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RateMemberlItem : Serializable {
    /**
     * Defaults to "member" when the JSON has no type key, so every parsed row carries a type.
     */
    var type: String = "member"
    var userid: String? = null
    var realname: String? = null
    var head: String? = null
    var ismanager: String? = null //是否是部门管理员 1是 0不是
    var departmentid: String? = null
    var completion_rates: Int = 0 //完成率
    @JsonProperty("isthis_dep")
    var isthis_dep: String? = null //1,该用户与登录用户所属部门一样
}

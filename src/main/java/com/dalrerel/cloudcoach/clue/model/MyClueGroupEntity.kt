/*
 * Holds a group listing read by Jackson: sys_group and custom_group share the GroupEntity shape,
 * and either list stays null when its key is absent.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class MyClueGroupEntity: Serializable {
    var sys_group: List<GroupEntity>?=null
    var custom_group: List<GroupEntity>?=null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GroupEntity: Serializable {
        var group: String?=null
        var name: String?=null
        var id: String?=null
        var qx: String?=null
        var qx_save: String?=null
        var qx_del: String?=null
        /**
         * Binds the JSON key is_on explicitly; every field keeps the raw string from the payload.
         */
        @JsonProperty("is_on")
        var is_on: String?=null
    }
}

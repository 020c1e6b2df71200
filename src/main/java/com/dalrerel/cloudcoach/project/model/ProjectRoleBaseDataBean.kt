/*
 * Holds the option lists for the project role fields. Jackson fills each list from the JSON array
 * whose key matches the property name and ignores unknown fields. Ten of the lists use ItemEntity,
 * while sub uses RoleItemEntity, which adds a coach_value flag.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectRoleBaseDataBean : Serializable {

    var coach: List<ItemEntity>? = null
    var level: List<ItemEntity>? = null
    var orgresult: List<ItemEntity>? = null
    var engagement: List<ItemEntity>? = null
    var feedback: List<ItemEntity>? = null
    var personalwin: List<ItemEntity>? = null
    var eutc: List<ItemEntity>? = null
    var style: List<ItemEntity>? = null
    var impact: List<ItemEntity>? = null
    var support: List<ItemEntity>? = null
    var sub: List<RoleItemEntity>? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    open class ItemEntity : Serializable {
        var index_id: String? = null
        var index: String? = null
        var name: String? = null
        var shortname: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class RoleItemEntity : ItemEntity() {
        var coach_value: Boolean? = null
    }


}

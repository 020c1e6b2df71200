package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A group of experts to pick for a resource.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceSelectExpertEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var selectGroup: Boolean? = null
    var selectItem: Boolean? = null
    var child: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        var score: String? = null
        var label: String? = null
        var selectItem: Boolean? = null
    }
}

package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An expert that can be assigned to a visit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitExpertItemEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var head: String? = null
    var score: String? = null
    var resId: String? = null
    var resName: String? = null
    var have_time: Int? = null
    var checked: Boolean? = null
    var label_list: List<Label?>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Label : Serializable {
        var name: String? = null
    }
}

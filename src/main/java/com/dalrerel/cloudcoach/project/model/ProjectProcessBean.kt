/*
 * A keyed, titled entry with a value and a list of items, each holding an index, a short name and
 * a full name as strings. Unknown JSON fields are ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectProcessBean : Serializable {
    var key: String? = null
    var title: String? = null
    var value: String? = null
    var list: MutableList<ItemBean>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemBean : Serializable {
        var index: String? = null
        var shortname: String? = null
        var name: String? = null
    }
}

package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A filter group of the resource list with its options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceSearchEntity : Serializable {
    var key: String? = null
    var list: List<DataEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

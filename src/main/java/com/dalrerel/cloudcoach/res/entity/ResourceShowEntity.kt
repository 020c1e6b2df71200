package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A field that the resource form shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceShowEntity : Serializable {
    var key: String? = null
    var name: String? = null
}

package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A resource type (expert level).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null
}

package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Preparation notes of a visit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ReadyInfoEntity : Serializable {
    var content: String? = null
    var des: String? = null
}

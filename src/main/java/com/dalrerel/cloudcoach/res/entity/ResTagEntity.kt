package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An evaluation tag of an expert, with how often it was chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResTagEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var sel_num: Int? = null
}

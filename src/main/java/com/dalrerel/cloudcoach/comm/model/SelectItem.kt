package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A voice-memo label the user can pick. */
@JsonIgnoreProperties(ignoreUnknown = true)
class SelectItem : Serializable {
    var id: String? = null
    var name: String? = null
    var selected: Boolean = false
}

package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Common part of the departments and members offered on the share screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class CommShareModel : Serializable {
    var id: String = ""
    var name: String? = null
    var isCheck: Boolean = false
}

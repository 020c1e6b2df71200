package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A home-screen tip and the projects it names. */
@JsonIgnoreProperties(ignoreUnknown = true)
open class TipItem : Serializable {
    var id: String? = null
    var name: String? = null
    var count: Int? = 0
    var data: MutableList<TipProject>? = null
}

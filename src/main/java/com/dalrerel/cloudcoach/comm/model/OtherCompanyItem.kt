package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Another company the user belongs to (switch organisation). */
@JsonIgnoreProperties(ignoreUnknown = true)
class OtherCompanyItem : Serializable {
    var id: String? = null
    var name: String? = null
}

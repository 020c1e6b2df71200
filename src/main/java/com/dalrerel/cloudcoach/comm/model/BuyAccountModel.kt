package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A seat-purchase offer shown when the server answers status 666. */
@JsonIgnoreProperties(ignoreUnknown = true)
class BuyAccountModel : Serializable {
    var name: String? = null
    var url: String? = null
}

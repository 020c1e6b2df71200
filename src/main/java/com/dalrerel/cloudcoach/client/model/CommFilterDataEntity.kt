package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** One filter row of a list's filter screen; data holds its options as JSON. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CommFilterDataEntity : Serializable {
    var key: String? = null
    var type: String? = null
    var caption: String? = null
    var hint: String? = null
    var data: String? = null
    var showValue: String? = null
    var filter: com.dalrerel.cloudcoach.comm.model.FilterEntity? = null
}

/*
 * A province id and name pair read from JSON; unknown keys are skipped, absent fields stay null.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProvinceItem : Serializable {
    var provinceid: String? = null
    var province: String? = null
}

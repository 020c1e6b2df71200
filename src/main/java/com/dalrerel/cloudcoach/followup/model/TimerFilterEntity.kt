package com.dalrerel.cloudcoach.followup.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A time range choice of the risk ranking filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TimerFilterEntity : Serializable {
    var label: String? = null
    var caption: String? = null
}

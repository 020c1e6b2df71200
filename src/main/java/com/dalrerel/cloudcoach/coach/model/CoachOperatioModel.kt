package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Reply to creating or editing a coaching: a notice and the coaching id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CoachOperatioModel : Serializable {
    var id: String? = null
    var content: String? = null
}

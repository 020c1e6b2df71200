package com.dalrerel.cloudcoach.followup.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A department or member row of the follow-up risk ranking.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FollowupRiskEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var count: Int? = null
}

package com.dalrerel.cloudcoach.followup.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A department or member choice of the risk ranking filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RankingFilterEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var type: String? = null
}

/*
 * Holds a recommendation message's count, red_point and content as raw strings, null when missing.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class HomeRecommendMessageBean : Serializable {
    var count: String? = null
    var red_point: String? = null
    var content: String? = null
}

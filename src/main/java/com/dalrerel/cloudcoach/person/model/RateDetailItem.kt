/*
 * Pairs one RateTopItem summary with a list of RateMemberlItem rows, both null when absent from
 * JSON.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RateDetailItem : Serializable {
    var top: RateTopItem? = null
    var member: List<RateMemberlItem>? = null
}

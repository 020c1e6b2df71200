/*
 * Describes how an amount is split among partners: the total amount, an is_apportion flag and a
 * partner list in which each partner keeps its own percent and money input text.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectDetailShareEntity : Serializable {
    var amount: String? = null

    /**
     * The annotation binds the JSON key explicitly, so the mapping does not depend on how the
     * is-prefixed Kotlin accessors are named.
     */
    @JsonProperty("is_apportion")
    var is_apportion: String? = null
    var partners: List<PartnerEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PartnerEntity : Serializable {
        var realname: String? = null

        var userid: String? = null
        var top: Boolean? = false
        var bottom: Boolean? = false
        /**
         * These two default to empty strings, not null, and are not nullable.
         */
        var inputPercentStr = ""
        var inputMoneyStr = ""
    }


}

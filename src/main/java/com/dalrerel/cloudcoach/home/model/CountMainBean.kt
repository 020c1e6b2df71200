/*
 * Holds a list of keyed counters parsed from JSON, each with a display name and an exists value,
 * with unknown keys skipped.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CountMainBean : Serializable {
    var list: MutableList<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var key: String? = null
        var name: String? = null
        var exists: Int? = null
    }
}

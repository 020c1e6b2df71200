/*
 * Holds one keyed, named group of home reminder items parsed from JSON, with unknown keys skipped.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class HomerRmindBean : Serializable {
    var key: String? = null
    var name: String? = null
    var list: MutableList<HomerRmindItemBean>? = null
}

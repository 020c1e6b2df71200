package com.dalrerel.cloudcoach.business.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Search types of the business home search, and whether write-offs are shown. */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeSearchTopModel : Serializable {
    var search: List<ListEntity>? = null
    var iscancel: String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

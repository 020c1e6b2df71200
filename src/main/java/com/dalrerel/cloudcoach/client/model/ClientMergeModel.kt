/*
 * Holds a nullable list of entries whose fields are all nullable strings, and skips unknown reply
 * keys when parsing.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientMergeModel : Serializable {
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        var dir: String? = null
        var addtime_str: String? = null
        var definition: String? = null
    }
}

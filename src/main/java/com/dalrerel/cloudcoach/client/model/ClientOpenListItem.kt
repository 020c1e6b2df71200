/*
 * Binds a list response with Jackson, carrying ismanager and is_root as strings, a permission
 * block and the item rows, with unknown keys ignored.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientOpenListItem : Serializable {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientOpenJurisdiction : Serializable {
        /**
         * Each permission is a non-null Int starting at 0, so a key missing from the JSON reads as
         * 0.
         */
        var get = 0
        var save_client = 0
        var create_client = 0
        var allot = 0
        var del = 0
        var recover = 0
        var del_client_contact = 0
        var send_back = 0
    }

    var ismanager: String? = null

    @JsonProperty("is_root")
    var is_root: String? = null
    var jurisdiction: ClientOpenJurisdiction? = null
    var list: List<ClientOpenItem>? = null
}

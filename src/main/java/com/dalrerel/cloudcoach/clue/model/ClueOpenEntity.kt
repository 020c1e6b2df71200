/*
 * Binds a list of clue rows together with the jurisdiction flags del, get and allot and a
 * my_list_count string, all from one JSON response.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueOpenEntity : Serializable {
    var list: List<ListEntity>? = null
    var jurisdiction: JurisdictionEntity? = null
    var my_list_count :String? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        var corp_name: String? = null
        var return_times: String? = null
        var reason: String? = null
        var addtime_str: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class JurisdictionEntity : Serializable {
        /**
         * The default of 0 stays when a key is absent, but an explicit JSON null sets null
         * instead.
         */
        var del: Int? = 0
        var get: Int? = 0
        var allot: Int? = 0
    }
}

/*
 * Binds a paged list of messages. list holds the message rows and pages holds the paging counters,
 * and each nested class maps one JSON object.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueMessageEntity : Serializable {

    var list: List<ListEntity>? = null
    var pages: PagesEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var inputtime: String? = null
        var text: String? = null
        var rel_id: String? = null
        var rel_id2: String? = null
        var rel_type: String? = null
        var status: String? = null
        var client_name: String? = null
        var status_name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        /**
         * Nullable with a default of 0: a missing key leaves 0, while an explicit JSON null stores
         * null, so readers must handle both cases.
         */
        var p_count: Int? = 0
        var page_count: Int? = 0
        var p: Int? = 0
    }
}

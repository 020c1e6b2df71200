/*
 * Holds a paged list of message items. With no @JsonProperty annotations, Jackson matches JSON
 * keys by the snake_case property names.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClockMessageEntity: Serializable {

    var pages: PagesEntity? = null
    var page_num: Int? = 0
    /**
     * Copied once when the object is built, so it starts at 0. Later changes to page_num do not
     * change it.
     */
    var page_count: Int? = page_num
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity: Serializable {
        /**
         * Paging counters sit both here and at the top level, and they are filled separately.
         */
        var page_count: Int? = 0
        var p_count: Int? = 0
        var p: Int? = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity: Serializable {
        var id: String? = null
        var rel_id: String? = null
        var rel_type: String? = null
        var type: String? = null
        var title: String? = null
        var text: String? = null
        var status: String? = null
        var inputtime_str: String? = null
        var from_realname: String? = null
        var realname: String? = null
        var status_text: String? = null
        var content: String? = null
    }
}

/*
 * Holds the parsed shape of a paged resource-review response: a list of rows plus two paging
 * blocks. Every class ignores unknown JSON properties, so extra server fields don't make Jackson
 * fail. Every field is a nullable var defaulting to null, so a missing key simply stays null. All
 * classes are Serializable, so instances can go through Java serialization.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceReviewEntity : Serializable {
    /**
     * Rows of the current page; this stays null when the response has no data key, so callers must
     * handle null as well as empty.
     */
    var data: List<ListEntity>? = null
    /**
     * Both paging blocks share the same count fields, but only PageEntity carries page_num and the
     * three per-user totals.
     */
    var page: PageEntity? = null
    var pages: PagesEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        /**
         * The total arrives as a String while the page numbers are Int, so it must be parsed
         * before any arithmetic.
         */
        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        var p: Int? = null
        var page_num: Int? = null
        var mycreatetotal: String? = null
        var myunchecktotal: String? = null
        var mychecktotal: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        var p: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        /**
         * Every row field is a String, including ids, times and status flags, so checks against
         * status values are string comparisons.
         */
        var id: String? = null
        var schedule_id: String? = null
        var type_id: String? = null
        var start_time: String? = null
        var end_time: String? = null
        var expert_id: String? = null
        var apply_status: String? = null
        var status: String? = null
        var is_eva: String? = null
        var visit_id: String? = null
        var client_id: String? = null
        var pro_id: String? = null
        var name: String? = null
        var start_time_str: String? = null
        var end_time_str: String? = null
        var expert_name: String? = null
        var relation: String? = null
        var from_userid: String? = null
        var realname: String? = null
        var pro_name: String? = null
        var client_name: String? = null
        var trade_name: String? = null
    }
}

/*
 * Holds one decoded page of a project check list: the rows plus two paging blocks. Keys missing
 * from the JSON stay null, and each class ignores keys it does not declare.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCheckEntity : Serializable {

    var list: List<ListEntity>? = null
    var pages: PagesEntity? = null
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {

        /**
         * The total is a String while the counts and indexes are Int, so it needs parsing before
         * any arithmetic.
         */
        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        var p: Int? = null

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {

        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        var p: Int? = null
        /**
         * PageEntity repeats PagesEntity's four fields and adds page_num plus three String
         * counters. The two blocks are filled independently from separate keys.
         */
        var page_num: Int? = null
        var mycount: String? = null
        var myuncheckedcount: String? = null // unchecked count
        var mycheckedcount: String? = null //checked count

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
        var realname: String? = null
        var client_name: String? = null
        var stage: String? = null
        var amount: String? = null
        var source: String? = null
        var create_time: String? = null
        var statusname: String? = null
    }

}

/*
 * Describes a paged list response for Jackson. The outer object holds a list of row entities plus
 * two paging blocks. Every class ignores unknown JSON keys, so extra server fields do not fail
 * parsing. Property names match the JSON keys as written, snake_case included. All classes are
 * Serializable, which Java serialization of the outer object needs because its list holds
 * ListEntity rows.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractSelectProjectEntity : Serializable {
    var list: List<ListEntity>? = null
    var pages: PagesEntity? = null
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        /**
         * A String while the sibling counts are Int, so it needs parsing before any arithmetic.
         */
        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        var page_num: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var list_all_count: String? = null
        var p_count: Int? = null
        var page_count: Int? = null
        /**
         * The only field PageEntity has that PagesEntity lacks.
         */
        var p: Int? = null
        var page_num: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var amount: String? = null
        var client_name: String? = null
        var close_status: String? = null
        var create_time: String? = null
        var name: String? = null
        var proid: String? = null
        var realname: String? = null
        var stage: String? = null
        var stagename: String? = null
        var stageorder: String? = null
        var code: String? = null
        var status: String? = null
        var client_id: String? = null
        var dealtime: String? = null
        var num: String? = null
        var proname: String? = null
        var id: String? = null
    }
}

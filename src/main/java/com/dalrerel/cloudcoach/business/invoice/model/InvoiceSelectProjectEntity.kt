/*
 * Holds one page of project payment records for invoice selection, read from JSON: the rows in
 * list, plus paging counters under pages or page, either of which may stay null. Every class is
 * Serializable so the full object graph can be serialized.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceSelectProjectEntity : Serializable {

    var list: List<ListEntity>?=null
    var pages: PagesEntity? = null
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        var list_all_count: String? = null
        var page_count: Int? = null
        var p_count: Int? = null
        var page_num: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {

        var p: Int? = null
        var list_all_count: String? = null
        var page_count: Int? = null
        var p_count: Int? = null

        /**
         * Here both paging blocks carry page_num, so either key yields the page number.
         */
        var page_num: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {

        var id: String? = null
        var returned_money: String? = null
        var payment_date: String? = null
        var clientname: String? = null
        var writeoff: String? = null
        var stage_str: String? = null
        var create_time: String? = null
        var realname: String? = null
        var principalname: String? = null
        var proname: String? = null
        var payment_num: String? = null // 回款编号
        var client_id: String? = null
        /**
         * Starts as an empty string, not null, so a missing project code reads as blank text.
         */
        var item_coding: String? = ""// 项目编号
    }
}

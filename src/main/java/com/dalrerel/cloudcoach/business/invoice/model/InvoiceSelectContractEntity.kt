/*
 * Holds one page of contracts for invoice selection as read from JSON: the rows in list, plus
 * paging counters that may arrive under either pages or page. Every class, nested ones included,
 * is Serializable so the whole object graph can be serialized, and unknown keys are skipped.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceSelectContractEntity : Serializable {
    var list: List<ListEntity>? = null
    var pages: PagesEntity? = null
    /**
     * Shares most counters with pages but adds the current page number p; whichever of the two
     * keys the response lacks stays null.
     */
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity : Serializable {
        /**
         * The total count is text, unlike the Int counters, so it must be parsed before it can be
         * compared or added.
         */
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
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var clientname: String? = null
        var clientid: String? = null
        var contractamount: String? = null
        var contractnum: String? = null
        var contracttitle: String? = null
        var id: String? = null

        var status: String? = null

        var kpstatus: String? = null
        var department: String? = null
        var begintime: String? = null
        var endtime: String? = null
        var createusername: String? = null
        var iamount: String? = null
        var kpnum: String? = null
        var name: String? = null
        var proname: String? = null
    }


}

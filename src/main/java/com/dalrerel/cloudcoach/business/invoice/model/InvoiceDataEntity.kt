/*
 * Maps a paged invoice list response from JSON: rows go into list, paging counters into page, and
 * three integer counters come from keys whose exact casing is fixed by JsonProperty. Each row
 * exposes its id through CommIdEntity, so code written against that type can identify rows.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceDataEntity : Serializable {

    var list: List<ListEntity>? = null
    var page: PageEntity? = null
    @JsonProperty("CheckList_re")
    var CheckList_re: Int? = null

    @JsonProperty("UnCheckList_re")
    var UnCheckList_re: Int? = null

    @JsonProperty("myApply")
    var myApply: Int? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var page_count: Int? = null
        var page_num: Int? = null
        var page_total: Int? = null
        var list_all_count: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : CommIdEntity {
        var id: String? = null

        var name: String? = null

        var clientname: String? = null

        var clientid: String? = null

        var invoice_type: String? = null

        var create_time: String? = null
        var proname: String? = null
        var createusername: String? = null
        var iamount: String? = null
        var kpnum: String? = null
        var kpstatus: String? = null

        /**
         * Uses !!, so it throws NullPointerException for any row whose id was missing or null in
         * the JSON.
         */
        override fun getCommId(): String {
            return id!!
        }
    }

}

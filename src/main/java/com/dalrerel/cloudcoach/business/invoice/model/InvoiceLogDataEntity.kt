/*
 * Maps a paged log response from JSON into rows of operator and time strings plus page numbers.
 * Unlike the other invoice models, it does not implement Serializable, so it cannot go through
 * Java serialization.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceLogDataEntity {

    var list: List<DataEntity>? = null
    var page: PageEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity {
        var page: Int? = null
        var pagenum: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity {

        var operatorid: String? = null
        var operator: String? = null
        var operatorname: String? = null
        var optime: String? = null
        var head: String? = null
        var opdate: String? = null
    }

}

/*
 * Maps a JSON payload with two optional lists, product groups and projects, into mutable holders.
 * Each product group carries its own nested product rows, and because every field is nullable, a
 * missing key leaves null.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceOtherReceivableDataEntity {
    var productdata: List<ProductdataDTO>? = null
    var projectdata: List<ProjectdataDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProductdataDTO {
        var payment_num: String? = null
        var countmoney: String? = null
        /**
         * Starts false rather than null, so a group counts as not a header unless the payload says
         * otherwise.
         */
        var isHeader: Boolean? = false
        var product: List<ProductDTO>? = null
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ProductDTO {
            var productid: String? = null
            var product_name: String? = null
            var total_price: String? = null
            var invoice_money: String? = null
            var isHeader: Boolean? = false
            var payment_num: String? = null
            var countmoney: String? = null
        }
    }

    /**
     * Unlike the other classes, this one has no ignoreUnknown annotation, so under Jackson's
     * default settings an unexpected key here fails the whole read.
     */
    class ProjectdataDTO {
        var proid: String? = null
        var name: String? = null
        var client_name: String? = null
        var stagename: String? = null
        var stage: String? = null
        var close_status: String? = null
        var create_time: String? = null
        var dealtime: String? = null
        var amount: String? = null
        var stageorder: String? = null
        var realname: String? = null
    }
}

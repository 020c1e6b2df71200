/*
 * Jackson model for a contract's extra data: a total plus lists of related projects and product
 * rows. Every value is a nullable String, numbers included, so callers must parse them.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.List

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractOtherDataEntity {

    var total: String? = null
    /**
     * List is java.util.List through the import, not Kotlin's read-only List, so the lists Jackson
     * builds can be changed by callers.
     */
    var project: List<ProjectEntity>? = null
    var productdata: List<ProductdataEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectEntity {

        var proid: String? = null
        var client_name: String? = null
        var stage: String? = null
        var amount: String? = null
        var name: String? = null
        var stagename: String? = null
        var create_time: String? = null
        var dealtime: String? = null
        var close_status: String? = null
        var stageorder: String? = null
        var realname: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProductdataEntity {

        /**
         * Prices, discount and count arrive as strings; convert them before doing any arithmetic.
         */
        var total_price: String? = null
        var product_name: String? = null
        var amount: String? = null
        var discount: String? = null
        var unit_price: String? = null
        var count: String? = null
        var count_price: String? = null
    }
}

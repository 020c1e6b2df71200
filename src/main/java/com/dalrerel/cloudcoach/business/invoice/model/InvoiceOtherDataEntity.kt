/*
 * Maps invoice totals and per-product money figures from JSON, and reads projects into the
 * contract module's ProjectEntity type, so both modules share one shape.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity

@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceOtherDataEntity {
    var total: String? = null
    var productdata: List<ProductdataEntity>? = null
    var projectdata: List<ContractOtherDataEntity.ProjectEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProductdataEntity {
        var total_price: String? = null
        var product_name: String? = null
        var returned_money: String? = null
        var contractid: String? = null
        var invoice_money: String? = null
        var productid: String? = null
        /**
         * Declared as Any, so Jackson keeps whatever JSON value arrives here: a string, number,
         * list or map.
         */
        var proid: Any? = null
    }
}

/*
 * One product line in a contract. Prices are strings while count and discount are Doubles.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractProductListModel {

    var price: String? = null
    var product_id: String? = null
    var product_name: String? = null
    var unit_price: String? = null
    var amount: String? = null
    var parentid: String? = null
    var unit_price_new: String? = null
    var count: Double? = 0.00
    /**
     * Copied from count once, at construction, so it starts at 0.0; setting count to 3.0 later
     * leaves discount at 0.0.
     */
    var discount: Double? = count
}

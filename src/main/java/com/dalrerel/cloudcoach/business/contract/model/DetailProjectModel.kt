/*
 * Flat Jackson model for one row, with every server value kept as a nullable String, so prices,
 * counts and discount need parsing before any math.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class DetailProjectModel : Serializable {
    var type: String? = null
    var type_name: String? = null
    var type_id: String? = null
    var create_name: String? = null
    var number: String? = null
    var audittime_str: String? = null
    var addtime_str: String? = null
    var association: String? = null
    var amount: String? = null
    var count: String? = null
    var count_price: String? = null
    var discount: String? = null
    var product_name: String? = null
    var total_price: String? = null
    var unit_price: String? = null
    var product_id: String? = null
    var contractid: String? = null
    var isHeader: Boolean? = false
    var isFooter: Boolean? = false
    /**
     * Non-null, unlike the two flags above, so it can be toggled and read without null checks; it
     * starts unselected.
     */
    var isChecked: Boolean = false//是否选中
}

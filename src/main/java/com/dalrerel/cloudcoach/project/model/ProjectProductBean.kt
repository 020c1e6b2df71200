/*
 * A product entry. Its ids, name, status, amount and prices stay strings, while count and discount
 * are nullable Doubles that are null when the JSON leaves them out.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectProductBean : Serializable {
    var product_id: String? = null
    var product_name: String? = null
    var parentid: String? = null
    var status: String? = null
    var amount: String? = null
    var count: Double? = null
    var discount: Double? = null
    var unit_price: String? = null
    var unit_price_new: String? = null
}

/*
 * Holds one product line, parsed by Jackson with unknown keys ignored. price and the unit prices
 * default to "0" rather than null.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProductBean :Serializable {

    var id: String? = null
    var parentid:String? = null
    var products:String? = null
    var price: String? = "0"
    var count: Double? = 0.0
    /**
     * Set from count when the object is built, so it starts at 0.0. A later change to count does
     * not update it.
     */
    var discount: Double? = count
    var unit_price: String? = "0"
    var unit_price_new: String? = "0"

}

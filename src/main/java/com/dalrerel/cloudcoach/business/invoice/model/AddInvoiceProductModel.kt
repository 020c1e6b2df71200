package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** One invoice line typed in the invoice form (name, spec, unit, quantity, price, amount, tax rate). */
@JsonIgnoreProperties(ignoreUnknown = true)
class AddInvoiceProductModel : Serializable {
    var name: String? = null
    var guige: String? = null
    var unit: String? = null
    var num: String? = null
    var price: String? = null
    var amount: String? = null
    var rate: String? = null

    /** The heading row of the line list. */
    var isProductHeader = false
    var positonIndex: Int = 0
}

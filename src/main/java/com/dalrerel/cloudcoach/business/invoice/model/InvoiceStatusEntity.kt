/*
 * Holds invoice status options as a nullable list of id/name string pairs, and skips unknown reply
 * keys when parsing.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Invoice states for the filter (PP.AppCommInterface.getinvoicestatus). */
@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceStatusEntity : Serializable {
    var data: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

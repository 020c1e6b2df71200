/*
 * Holds invoice type options as a nullable list of entries.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Invoice types (PP.AppCommInterface.getinvoicetype). */
@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceTypeEntity : Serializable {
    var data: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        /**
         * Unlike id, name is non-null and defaults to an empty string when the reply leaves it
         * out.
         */
        var name: String = ""
    }
}

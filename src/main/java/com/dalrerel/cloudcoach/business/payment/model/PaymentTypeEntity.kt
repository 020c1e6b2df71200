/*
 * Holds payment status options as a nullable list of id/name string pairs, and skips unknown reply
 * keys when parsing.
 */
package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Payment states for the filter (PP.AppCommInterface.paymentstatus). */
@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentTypeEntity : Serializable {
    var data: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

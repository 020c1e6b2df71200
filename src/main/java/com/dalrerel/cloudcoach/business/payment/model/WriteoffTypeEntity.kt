/*
 * Holds write-off status options as a nullable list of id/name pairs, both nullable strings, and
 * skips unknown reply keys.
 */
package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Write-off states for the filter (PP.AppCommInterface.writeoffstatus). */
@JsonIgnoreProperties(ignoreUnknown = true)
class WriteoffTypeEntity : Serializable {
    var data: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

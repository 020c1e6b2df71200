/*
 * Holds the contract status options as a nullable list of id/name string pairs, and skips unknown
 * reply keys when parsing.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Contract states for the filter (PP.AppCommInterface.getContractStatus). */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractStatusTypeEntity : Serializable {
    var data: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var name: String? = null
    }
}

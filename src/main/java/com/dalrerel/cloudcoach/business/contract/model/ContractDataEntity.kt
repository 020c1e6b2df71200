/*
 * Holds one deserialized page of contracts: a nullable row list and a page object. Each row
 * reports its id through CommIdEntity.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Contract list page (PP.AppContract.getContractList). */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractDataEntity : Serializable {
    var list: List<ListEntity>? = null
    /**
     * Starts as an empty PageEntity, so a reply that has no page key still gives p = 0.
     */
    var page: PageEntity = PageEntity()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var p: Int = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : CommIdEntity, Serializable {
        var id: String? = null
        var contracttitle: String? = null
        var contractnum: String? = null
        var contractamount: String? = null
        var clientname: String? = null
        var status: String? = null

        /**
         * A null id is returned as an empty string, so getCommId never returns null.
         */
        override fun getCommId(): String = id ?: ""
    }
}

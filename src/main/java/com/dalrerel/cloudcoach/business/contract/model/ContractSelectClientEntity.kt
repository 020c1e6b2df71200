/*
 * Holds one page of selectable clients as a nullable row list plus a page object. Each row reports
 * its id through CommIdEntity.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Client picker page for a new contract (PP.AppContract.getclientlist). */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractSelectClientEntity : Serializable {
    var list: List<ListEntity>? = null
    /**
     * Defaults to an empty PageEntity, so page_num reads 0 when the reply has no page object.
     */
    var page: PageEntity = PageEntity()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var page_num: Int = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : CommIdEntity, Serializable {
        var id: String? = null
        var trade_name: String? = null
        var area: String? = null
        var realname: String? = null
        var addtimestr: String? = null

        /**
         * A null id is returned as an empty string.
         */
        override fun getCommId(): String = id ?: ""
    }
}

/*
 * Holds one page of log entries in two nullable lists of the same DataEntity shape, plus a page
 * object that is never null by default.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Operation log page: payment logs come in list, contract logs in data. */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractLogDataEntity : Serializable {
    var list: List<DataEntity>? = null
    var data: List<DataEntity>? = null
    var page: PageEntity = PageEntity()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        // Stays null when the reply leaves it out, so callers must supply their own fallback
        // number.
        var page: Int? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {
        var operator: String? = null
        var operatorname: String? = null
        var head: String? = null
        var opdate: String? = null
    }
}

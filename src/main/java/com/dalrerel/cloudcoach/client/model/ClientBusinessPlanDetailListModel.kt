/*
 * Holds a client's business plan rows as a nullable list. Each row carries text fields plus two
 * boolean flags that start false.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientBusinessPlanDetailListModel : Serializable {
    var list: List<BusinessPlanItem>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BusinessPlanItem : Serializable {
        var id: String? = null
        var client_id: String? = null
        var step: String? = null
        var task: String? = null
        var period: String? = null
        var position: String? = null
        var target: String? = null
        var action: String? = null
        var resource: String? = null
        var process: String? = null
        /**
         * A nullable Boolean, so Kotlin readers must handle null as well as true and false.
         */
        var isShowDetail: Boolean? = false
        var isSelectFollowUp = false

        companion object {
            /**
             * The same values as the row kind constants in ClientListSub: 0 for a parent row, 1
             * for a child row.
             */
            const val ITEM_TYPE_PARENT = 0
            const val ITEM_TYPE_CHILD = 1
        }
    }
}

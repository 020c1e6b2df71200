/*
 * Holds an approval reply in three independent parts, any of which may be null: a history log
 * list, one progress value, and the list of people with their status.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Approval history and progress of an invoice or a payment. */
@JsonIgnoreProperties(ignoreUnknown = true)
class InvoiceAuditDataEntity : Serializable {
    /**
     * Entries keep the order of the reply's array, because nothing here sorts them.
     */
    var history: List<HistoryEntity>? = null
    var single_audit: SingleAuditEntity? = null
    var single_list: List<SingleListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HistoryEntity : Serializable {
        var content: String? = null
        var log: String? = null
        var add_time: String? = null
        var assembly_name: String? = null
        var status: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SingleAuditEntity : Serializable {
        /**
         * The value is a String, so any numeric use needs parsing first.
         */
        var progress: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SingleListEntity : Serializable {
        var status: String? = null
        var username: String? = null
    }
}

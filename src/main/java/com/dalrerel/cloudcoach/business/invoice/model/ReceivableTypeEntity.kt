/*
 * Jackson model for a list of receivable types, each holding pay_id, pay_name and key strings;
 * unknown top-level keys are ignored.
 */
package com.dalrerel.cloudcoach.business.invoice.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ReceivableTypeEntity {
    var data: List<ListEntity>? = null

    class ListEntity {
        var pay_id: String? = null
        var pay_name: String? = null
        var key: String? = null
    }
}

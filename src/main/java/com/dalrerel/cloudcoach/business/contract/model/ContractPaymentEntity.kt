/*
 * Jackson model for a list of payment options, each giving a name, an id and a key, all as
 * strings.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.List

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractPaymentEntity {

    var data: List<DataEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity {

        var pay_name: String? = null
        var pay_id: String? = null
        var key: String? = null
    }
}

/*
 * Bank lookup record read from JSON, with every field nullable and unknown keys ignored.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class BankCheckItem : Serializable {

    /**
     * The annotation fixes the key as "bank_code"; bank_name, id and inputtime rely on Jackson's
     * default name derivation instead.
     */
    @JsonProperty("bank_code")
    var bank_code: String? = null
    var bank_name: String? = null

    @JsonProperty("bank_type_code")
    var bank_type_code: String? = null

    @JsonProperty("cnaps_code")
    var cnaps_code: String? = null
    var id: String? = null
    var inputtime: String? = null

    @JsonProperty("my_id")
    var my_id: String? = null
}

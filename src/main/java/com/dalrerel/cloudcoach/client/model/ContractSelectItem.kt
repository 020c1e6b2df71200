/*
 * Holds one selectable entry as nullable id, name and phone strings, and skips unknown keys.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractSelectItem : Serializable {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
}

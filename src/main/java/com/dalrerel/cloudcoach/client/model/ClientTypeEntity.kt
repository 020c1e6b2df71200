/*
 * Holds one client type. Its nullable Int flag stays null, not 0, when the reply leaves it out.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientTypeEntity : Serializable {
    var id: String? = null
    var name: String? = null
    var is_can_add_client_myself: Int? = null
}

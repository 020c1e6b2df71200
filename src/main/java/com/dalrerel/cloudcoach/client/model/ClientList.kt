/*
 * Adds a nested list of ClientListSub entries to the fields inherited from ClientListSub.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientList:ClientListSub(),Serializable {
    var list:List<ClientListSub>?=null
}

/*
 * Holds one business plan summary as nullable strings, including a preformatted addtime_str, and
 * ignores unknown keys.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientBusinessPlanItem : Serializable {
    var id: String? = null
    var name: String? = null
    var realname: String? = null
    var addtime_str: String? = null
}

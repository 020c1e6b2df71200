/*
 * Wrapper for the JSON list of top-level address entries.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class AddressBeanNew : Serializable {

    var list: List<AddressBeanData>? = null

}

/*
 * Adds four String-to-String maps to the fields inherited from ClientCompareData; each map stays
 * null when the JSON omits it.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientCompareResultData : ClientCompareData() {
    var idMap: Map<String, String>? = null
    var nameMap: Map<String, String>? = null
    var tradeMap: Map<String, String>? = null
    var districtMap: Map<String, String>? = null
}

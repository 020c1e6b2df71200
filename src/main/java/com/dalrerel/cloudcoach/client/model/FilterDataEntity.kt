/*
 * Binds one filter option as key and caption; absent keys keep the non-null defaults.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FilterDataEntity : Serializable {
    var key: String = ""
    var caption: String = ""
}

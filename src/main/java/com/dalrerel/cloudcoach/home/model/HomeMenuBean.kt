/*
 * Holds one home menu entry parsed from JSON: a name and its number, both kept as nullable
 * strings.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class HomeMenuBean : Serializable {
    var name: String? = null
    var num: String? = null
}

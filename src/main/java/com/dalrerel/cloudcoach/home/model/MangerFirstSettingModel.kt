/*
 * Holds a button caption and a content text parsed from JSON, with unknown keys skipped.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class MangerFirstSettingModel : Serializable {
    var button: String? = null
    var content: String? = null
}

/*
 * One indicator with an id and a name, plus a standard value and an actual value that are both 0
 * when the JSON omits them.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class IndexDataBean : Serializable {
    var id: String? = null
    var name: String? = null
    var standardValue: Int = 0
    var actualValue: Int = 0
}

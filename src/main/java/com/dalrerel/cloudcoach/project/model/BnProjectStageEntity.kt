/*
 * A stage response that keeps only a code and a message; any other JSON fields are dropped.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class BnProjectStageEntity : Serializable {
    var code: String? = null
    var msg: String? = null
}

/*
 * A name and a value, both strings, read from JSON; any unknown fields are ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyseRoleRadarParams : Serializable {
    var name: String? = null
    var value: String? = null
}

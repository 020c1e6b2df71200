/*
 * A contact entry with an id, a name and a circle_color string; each stays null when the JSON
 * leaves it out.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisContacts : Serializable {
    var id: String? = null
    var name: String? = null
    var circle_color: String? = null
}

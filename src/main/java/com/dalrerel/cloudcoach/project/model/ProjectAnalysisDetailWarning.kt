/*
 * Groups a titled list of risk-warning items for one project as parsed from JSON; the list stays
 * null if absent.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailWarning : Serializable {
    var project_id:String? = null
    var risk_warning:MutableList<ProjectAnalysisDetailWarningItem>? = null
    var title:String? = null
}

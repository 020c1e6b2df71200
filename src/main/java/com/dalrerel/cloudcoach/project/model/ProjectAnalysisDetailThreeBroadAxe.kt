/*
 * A title and a list of ProjectAnalysisDetailThreeBroadAxeItem entries read from the
 * three_broad_axe key; both stay null if absent.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailThreeBroadAxe : Serializable {
    var title: String? = null
    var three_broad_axe: MutableList<ProjectAnalysisDetailThreeBroadAxeItem>? = null
}

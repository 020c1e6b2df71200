/*
 * A titled list of PeopleBean entries; the list is null, not empty, when the field is missing from
 * the JSON.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailPlanSuggestion : Serializable {
    var title: String? = null
    var planSuggestion: MutableList<PeopleBean>? = null
}

/*
 * Holds radar-chart data for one project, stage, user and table: two lists of radar points of the
 * same point type, and two max strings, all nullable.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyseRoleRadar: Serializable {
    var project_id: String? = null
    var logic_id: String? = null
    var userid: String? = null
    var tableid: String? = null
    var max1: String? = null
    var max2: String? = null
    var roleRadarParams: MutableList<ProjectAnalyseRoleRadarParams>? = null
    var roleEutcRadarParams: MutableList<ProjectAnalyseRoleRadarParams>? = null
}

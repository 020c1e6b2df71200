/*
 * see_type options as key and name pairs, plus a list of ProjectListSub entries. Both lists are
 * null when the response leaves them out.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCanAnalyseDataEntity : Serializable {
    var see_type: List<SeeTypeEntity>? = null
    var list: List<ProjectListSub>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SeeTypeEntity : Serializable {
        var key: String? = null
        var name: String? = null
    }
}

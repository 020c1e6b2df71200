package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 项目下拉
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCarryDownYear : Serializable {
    /**
     * {"new_list":[],"year":"self"}*/
    var year: String?=null
}

/*
 * Pairs a project status key with its display title, read from JSON with unknown fields ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectStatusEntity : Serializable {

    var status_key: String? = null
    var status_title: String? = null

}

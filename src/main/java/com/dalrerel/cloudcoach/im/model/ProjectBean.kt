/*
 * Project id and name read from JSON by Jackson, with unknown keys ignored.
 */
package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectBean : Serializable {
  var project_id: String? = null
  var project_name: String? = null
}

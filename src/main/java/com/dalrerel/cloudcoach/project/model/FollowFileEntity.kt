/*
 * A file attached to a follow-up, with its name and preview URL; other JSON fields are skipped.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowFileEntity : Serializable {
    var file_name: String? = null
    var preview_url: String? = null
}

/*
 * An image attached to a follow-up, with its type and its full and small preview URLs; extra JSON
 * fields are ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowImageEntity : Serializable {
    var type: String? = null
    var preview_url: String? = null
    var preview_url_small: String? = null
}

package com.dalrerel.cloudcoach.im.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An image of a topic: the full url and its thumbnail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class ThemeImage : Serializable {
    var url: String? = null
    var thumb_url: String? = null
}

/*
 * A title and its url, bound by Jackson, which ignores unknown JSON fields.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FunctionIntroducedItem : Serializable {
    var title: String? = null
    var url: String? = null
}

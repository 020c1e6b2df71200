/*
 * An expert profile mapped by Jackson: name, head, score, email, mobile, IM user id and position
 * as nullable strings. It also has label_list, a list of Label entries that each hold only a name.
 * Unknown fields are skipped.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An expert's profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResExpertDetailBean : Serializable {
    var realname: String? = null
    var head: String? = null
    var score: String? = null
    var email: String? = null
    var im_userid: String? = null
    var mobile: String? = null
    var position: String? = null
    var label_list: List<Label>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Label : Serializable {
        var name: String? = null
    }
}

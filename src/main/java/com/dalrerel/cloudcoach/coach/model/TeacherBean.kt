/*
 * Four nullable strings bound by Jackson to same-named JSON keys; multiple_classes is kept as a
 * string, not a number.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A teacher offered for a coaching.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TeacherBean : Serializable {
    var userid: String? = null
    var realname: String? = null
    var head: String? = null
    var multiple_classes: String? = null
}

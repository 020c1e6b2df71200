/*
 * Holds one to-do entry whose type string can be compared against the constants below. Unknown
 * JSON keys are ignored.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TodoSubBean : Serializable {
    var type : String? = null
    var type_id : String? = null
    var date_time : String? = null
    var project_id : String? = null
    var jinpo : String? = null
    var content : String? = null


    companion object {
        @JvmField
        val TYPE_CONSULT : String = "consult"
        @JvmField
        val TYPE_PLAN : String = "source"
    }

}

/*
 * One preparation record tied to a visit by visit_id, filled by Jackson with unknown keys ignored.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitReady: Serializable{

    companion object{
        /**
         * Fixed version id that Java serialization checks when it reads an instance back.
         */
        private const val serialVersionUID = 1L
    }

    var id: Long = 0
    var visit_id: Long = 0
    var catalog: String? = null
    var content: String? = null
    var des: String? = null  //描述
    var addtime: Long = 0
    var edittime: Long = 0
    var dep_id: Long = 0
    var userid: Long = 0
    var group_id: Long = 0
    var is_del: Int = 0
}

/*
 * Serializable model that Jackson fills with three nullable counts and three nullable lists of
 * VisitListEntity, ignoring unknown JSON keys.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RelationVisitEntity:Serializable {
    var wc: Int? = 0

    var tc: Int? = 0

    var zb: Int? = 0

    var tclist: MutableList<VisitListEntity>? = null

    var wclist: MutableList<VisitListEntity>? = null

    var zblist: MutableList<VisitListEntity>? = null

}

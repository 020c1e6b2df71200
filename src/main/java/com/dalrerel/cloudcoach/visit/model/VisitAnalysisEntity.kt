/*
 * Holds a visit analysis response. It has six category lists of name and id entries, plus
 * per-contact rows that give a value and a matching name field for each of the same six
 * categories.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitAnalysisEntity : Serializable {

    var contact_info: List<ContactInfoEntity>? = null

    var coach: List<DataEntity>? = null

    var engagement: List<DataEntity>? = null

    var feedback: List<DataEntity>? = null

    var orgresult: List<DataEntity>? = null

    var personalwin: List<DataEntity>? = null

    var support: List<DataEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {
        var name: String? = null
        var id: String? = null
    }

    /**
     * Unlike DataEntity, this class has no ignoreUnknown annotation, so an unexpected key inside a
     * contact_info entry fails deserialization unless the mapper itself ignores unknown
     * properties.
     */
    class ContactInfoEntity : Serializable {
        var contact_id: String? = null
        var name: String? = null
        var personalwin: String? = null
        var personalwinname: String? = null
        var feedback: String? = null
        var feedbackname: String? = null
        var support: String? = null
        var supportname: String? = null
        var orgresult: String? = null
        var orgresultname: String? = null
        var coach: String? = null
        var coachname: String? = null
        var engagement: String? = null
        var engagementname: String? = null
    }
}

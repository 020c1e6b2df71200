/*
 * Holds the fields of a completed visit record, with its permission data typed as
 * VisitDetailEntity.AuthData.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitCompleteEntity : Serializable {

    var id: String? = null

    var nextplan: String? = null

    var visitworry: String? = null

    var unknownlist: String? = null

    var visit_contacts: String? = null

    var agreement: String? = null

    var obtainpromise: String? = null

    /**
     * Nullable, so a missing status stays null rather than 0.
     */
    var status: Int? = null

    var auth: VisitDetailEntity.AuthData? = null

}

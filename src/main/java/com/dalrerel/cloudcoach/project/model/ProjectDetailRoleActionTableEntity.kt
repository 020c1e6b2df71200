/*
 * Holds a parsed list of people, each with a contact id and four metric fields (feedback, support,
 * orgresult, personalwin), each paired with a *_name text field; unknown JSON keys are skipped at
 * both levels.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectDetailRoleActionTableEntity : Serializable {
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var people_id: String? = null
        var name: String? = null
        var contact_id: String? = null
        /**
         * Every metric field and its *_name partner are independent nullable Strings, so either
         * may be null when the JSON omits it.
         */
        var feedback: String? = null
        var feedback_name: String? = null

        var support: String? = null
        var support_name: String? = null

        var orgresult: String? = null
        var orgresult_name: String? = null

        var personalwin: String? = null
        var personalwin_name: String? = null

    }

}

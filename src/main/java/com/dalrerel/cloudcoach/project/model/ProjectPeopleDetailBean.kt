/*
 * Holds one person's detail record deserialized from JSON, ignoring unknown properties. Eight
 * fields (support, coach, feedback, personalwin, impact, engagement, orgresult, style) each come
 * with _str and _color companions. eutc has only eutc_str, level has level_str, and sub has both
 * sub_str and sub_short_str. other_people nests a list of id-and-name entries.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectPeopleDetailBean : Serializable {
    var personalwin: String? = null
    var id: String? = null
    var logic_id: String? = null
    var orgresult: String? = null
    var engagement: String? = null
    var eutc: String? = null
    var name: String? = null
    var support: String? = null
    var coach: String? = null
    var corpid: String? = null
    var project_id: String? = null
    var style: String? = null
    var feedback: String? = null
    var department: String? = null
    var parent_str: String? = null
    var impact: String? = null
    var position_name: String? = null
    var parentid: String? = null
    /**
     * A nullable Int, unlike the String fields, so an absent value stays null and can be told
     * apart from 0.
     */
    var save_auth: Int? = null
    var support_str: String? = null
    var support_color: String? = null
    var coach_str: String? = null
    var feedback_color: String? = null
    var personalwin_color: String? = null
    var impact_color: String? = null
    var engagement_str: String? = null
    var orgresult_str: String? = null
    var personalwin_str: String? = null
    var engagement_color: String? = null
    var impact_str: String? = null
    var eutc_str: String? = null
    var style_str: String? = null
    var orgresult_color: String? = null
    var feedback_str: String? = null
    var coach_color: String? = null
    var style_color: String? = null
    var other_people: List<OtherPeopleEntity>? = null

    var sub: String? = null
    var contact_id: String? = null
    var level: String? = null
    var sub_short_str: String? = null
    var level_str: String? = null
    var sub_str: String? = null

    /**
     * Static nested and Serializable, so Jackson can build each list element on its own and
     * serializing the outer bean also covers other_people.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OtherPeopleEntity: Serializable {
        var id: String? = null
        var name: String? = null
    }
}

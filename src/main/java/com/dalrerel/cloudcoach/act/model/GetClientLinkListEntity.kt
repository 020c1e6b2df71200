/*
 * Jackson-mapped, Serializable record of a single clue, with its company name, id, name and phone
 * as nullable strings; unknown keys are ignored.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class GetClientLinkListEntity :Serializable{
    var clue_company_name:String? = null
    var clue_id:String? = null
    var clue_name:String? = null
    var clue_phone:String? = null
}

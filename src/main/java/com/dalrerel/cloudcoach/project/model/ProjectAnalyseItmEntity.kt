/*
 * Maps one project-analysis record from JSON, linking stage and project ids to headings, client,
 * amounts, competition, chance, stage, timing and feeling, all as nullable strings.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalyseItmEntity : Serializable{
    var logic_id: String? = null
    var title_one:String? = null
    var title_two:String? = null
    var title_three:String? = null
    var title_four:String? = null
    var pro_name:String? = null
    var client_name:String? = null
    /**
     * Money values arrive as text, so callers must parse them and handle null before doing any
     * arithmetic.
     */
    var amount: String? = null
    var down_payment: String? = null
    var competition:String? = null
    var people_count:String? = null
    var jinpo: String? = null
    var chance: String? = null
    var stage:String? = null
    var logic_time:String? = null
    var logic_time_name:String? = null
    var feeling:String? = null
    var project_id:String? = null
}

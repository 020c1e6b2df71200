/*
 * Holds one follow-up action read from JSON. Its properties are named after the snake_case keys so
 * they bind without annotations, and unknown keys are ignored.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowActionEntity:Serializable {
    /**
     * title : string
     * action_target : string
     * action_id : string
     * project_id : string
     * logic_id : string
     * is_pro_del : string
     */
    var title: String? = null
    var action_target: String? = null
    var action_id: String? = null
    var project_id: String? = null
    var logic_id: String? = null
    /**
     * The key is pinned explicitly because a name starting with "is" can get a differently derived
     * accessor.
     */
    @JsonProperty("is_pro_del")
    var is_pro_del: String? = null
}

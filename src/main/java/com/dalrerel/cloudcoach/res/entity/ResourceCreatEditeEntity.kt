/*
 * Maps a single visit record from JSON into a flat set of nullable strings and skips unknown keys.
 * Numeric ids and the can_* flags, given in the sample as values like 6 or 0, are all kept as
 * text.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceCreatEditeEntity : Serializable {


    /**
     * visit_id : 701531
     * trade_id : 6
     * trade_name : 教育
     * note :
     * schedule_id : 3746
     * relation : 1
     * relation_str : 领导
     * pro_id : 2735
     * start_time_str : 2019/08/26 09:30
     * end_time_str : 2019/08/26 10:00
     * can_delete : 0
     * expert_id : 5777
     * can_edit : 0
     * client_id : 7919
     * type_id : 29
     * can_evaluate : 0
     */
    var visit_id: String? = null
    var trade_id: String? = null
    var trade_name: String? = null
    var note: String? = null
    var schedule_id: String? = null
    var name: String? = null
    var relation: String? = null
    var relation_str: String? = null
    var pro_id: String? = null
    var start_time_str: String? = null
    var end_time_str: String? = null
    /**
     * Flags are stored as text, so a JSON 0 and a JSON "0" both become "0".
     */
    var can_delete: String? = null
    var expert_id: String? = null
    var expert_userid: String? = null
    var realname: String? = null
    var can_edit: String? = null
    var client_id: String? = null
    var type_id: String? = null
    var can_evaluate: String? = null
    var client_name: String? = null
    var id: String? = null
    var status_str: String? = null
    var can_to_apply: String? = null

    /**
     * 0 未评价
     * 1 已评价
     */
    @field:JsonProperty("is_eva")
    private var is_eva: String? = null

    fun is_eva(): String? {
        return is_eva
    }

    fun set_eva(is_eva: String?) {
        this.is_eva = is_eva
    }
}

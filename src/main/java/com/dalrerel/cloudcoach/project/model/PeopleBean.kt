/*
 * Describes one person in a project's stakeholder map, parsed from JSON by Jackson with unknown
 * keys ignored. Through CommMember it gives name, id and contact id to shared member code, and
 * returns an empty string wherever a value is null or not held here. Through ISuspensionInterface
 * it always shows a suspension header whose tag is built from key.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface
import com.dalrerel.cloudcoach.comm.model.CommMember
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class PeopleBean : Serializable, ISuspensionInterface, CommMember {
    var id: String? = null
    var level: String? = null
    var actionorder: String? = null
    var position: String? = null
    var position_name: Any? = null
    //————0(黑)、1(青)、2(蓝)、3(绿)、4(黄)、5(橙)、6(红)————
    var style: String? = null
    var plan_title: String? = null
    var engagement: String? = null
    var personalwin: String? = null
    var target: String? = null
    var events: String? = null
    var eutc: String? = null
    var orgresult: String? = null
    var output: String? = null
    var feedback: String? = null
    var support: String? = null
    var actionstyle: String? = null
    var action_type_key: String? = null
    var action_type_value: String? = null
    var people_id: String? = null
    var project_id: String? = null
    var department: String? = null
    var eutc_input: String? = null
    /**
     * The Int and Float fields here and below are non-null and default to zero, so a value missing
     * from the JSON reads as 0 rather than null.
     */
    var hierarchy: Int = 0
    var name: String? = null
    var status: String? = null
    var overtime: String? = null
    var relationpeople: String? = null
    var coach: String? = null
    var engagement2: String? = null
    var coach2: String? = null
    var feedback2: String? = null
    var orgresult2: String? = null
    var support2: String? = null
    var corpid: String? = null
    var userid: String? = null
    var visit_feedback: String? = null
    var personalwin2: String? = null
    var parentid: String? = null
    var impact: String? = null
    var key: String? = null
    var group_id: String? = null
    var sub: String? = null
    var whether_input: Int = 0//默认是否填充 0否 1是
    var logic_id: String? = null
    var contact_id: String? = null
    var circle_size: Float = 0f
    var circle_color: String? = null
    var circle_color_val: Float = 0f
    var circle_engagement:Float = 0f
    var circle_support:Float = 0f
    /**
     * Nested plan entries in PlanEntity form, null when the JSON has none.
     */
    var plan: MutableList<PlanEntity>? = null
    var contact_auth:Int =0

    /**
     * 关键干系人
     */
    var politicalrelation: String? = null//关键干系人
    var feedback_name: String? = null//沟通方式

    override fun getCommName(): String {
        // Falls back to an empty string, so CommMember callers never get null for the name.
        return name ?: ""
    }

    override fun getCommId(): String {
        return id ?: ""
    }

    /**
     * Head, phone and pinyin are not stored on this bean, so each of these getters returns an
     * empty string.
     */
    override fun getCommHead(): String {
        return ""
    }

    override fun getCommPhone(): String {
        return ""
    }

    override fun getCommPinyin(): String {
        return ""
    }

    /**
     * Always true, so every entry shows its suspension header.
     */
    override fun isShowSuspension(): Boolean {
        return true
    }

    override fun getSuspensionTag(): String {
        // The string template turns a null key into the text "null" rather than an empty string,
        // unlike the getters above.
        return "$key"
    }

    override fun getCommContactId(): String {
        return contact_id ?: ""
    }

    /**
     * A single plan item within the plan list, also tolerant of unknown JSON keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PlanEntity : Serializable {
        var id: String? = null
        var config_id: String? = null
        var desc: String? = null
        var index_id: String? = null
        var key: String? = null
    }
}

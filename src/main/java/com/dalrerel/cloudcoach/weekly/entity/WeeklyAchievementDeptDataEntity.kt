/*
 * Jackson-mapped department achievement data: rows in list and sortList, plus department and
 * member entries in dep and member. Each row pairs numeric week, month and year figures with
 * matching _str fields. Each row also exposes its id through CommIdEntity, so code written against
 * that interface can match rows by id. Unknown JSON keys are ignored in every class.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyAchievementDeptDataEntity : Serializable {
    var list: List<ListEntity>? = null
    var dep: List<DepEntity>? = null
    var member: List<MemberEntity>? = null
    /**
     * Uses the same ListEntity type as list, so rows from either field can go through the same
     * handling code.
     */
    var sortList: List<ListEntity>? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable, CommIdEntity {
        var type: String? = null
        var id: String? = null
        var name: String? = null
        /**
         * Numeric fields here are nullable Int, so a missing key stays null rather than becoming
         * 0.
         */
        var this_month_target: Int? = null

        var this_month_completion_rate: Int? = null
        var this_month_completion_rate_color: String? = null

        var this_week_project_count: Int? = null

        var this_week_project_amount: Int? = null
        var this_week_project_down_payment: Int? = null
        var this_week_project_id_str: String? = null
        var last_week_project_count: Int? = null
        var last_week_project_amount: Int? = null
        var last_week_project_down_payment: Int? = null
        var last_week_project_id_str: String? = null


        /**
         * String counterparts of the numeric fields; nothing in this class derives one from the
         * other, so each is filled only from its own JSON key.
         */
        var this_month_target_str : String? = null
        var this_month_completion_rate_str : String? = null
        var this_week_project_count_str : String? = null
        var this_week_project_amount_str : String? = null
        var this_week_project_down_payment_str : String? = null
        var last_week_project_count_str : String? = null
        var last_week_project_amount_str : String? = null
        var last_week_project_down_payment_str : String? = null

        var this_year_project_count: Int? = null
        var this_year_project_amount: Int? = null
        var this_year_project_down_payment: Int? = null
        var this_year_project_id_str: String? = null
        var annual_completion_rate: Int? = null
        var annual_completion_rate_color: String? = null
        var last_year_project_count: Int? = null
        var last_year_project_amount: Int? = null
        var last_year_project_down_payment: Int? = null
        var last_year_project_id_str: String? = null
        var this_year_project_count_str : String? = null
        var this_year_project_amount_str : String? = null
        var this_year_project_down_payment_str : String? = null
        var annual_completion_rate_str : String? = null
        var last_year_project_count_str : String? = null
        var last_year_project_amount_str : String? = null
        var last_year_project_down_payment_str : String? = null
        var is_planamount : String? = null
        var head: String? = null

        /**
         * Falls back to an empty string when id is null, so getCommId never returns null, even for
         * a row without an id.
         */
        override fun getCommId(): String {
            return id?:""
        }
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DepEntity : Serializable {
        var dep_id: String? = null
        var dep_name: String? = null
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MemberEntity : Serializable {
        var userid: String? = null
        var realname: String? = null

    }
}

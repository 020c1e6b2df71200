/*
 * Describes one statistics row that pairs last-week counts with this-week counts, keeps the
 * related ids as raw strings, and exposes its id through CommIdEntity.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyStatisticsDepItemEntity : Serializable, CommIdEntity {

    var id: String? = null
    var head: String? = null
    var name: String? = null
    var type: String? = null
    var last_week_add_followup_count: String? = null
    var last_week_add_project_count: String? = null
    var last_week_project_promotion_count: String? = null
    var last_week_project_win_rate_count: String? = null
    var last_week_update_project_count: String? = null
    /**
     * Property names are used as the JSON keys exactly, so this name must keep its spelling
     * without the underscore to bind.
     */
    var lastweek_client_newly: String? = null
    var all_project_count: String? = null
    var client_newly: String? = null
    var client_total: String? = null

    var this_week_add_followup_count: String? = null
    var this_week_add_project_count: String? = null
    var this_week_project_promotion_count: String? = null
    var this_week_project_win_rate_count: String? = null
    var this_week_update_project_count: String? = null

    var client_newly_ids: String? = null
    var this_week_add_followup_ids: String? = null
    var this_week_add_project_ids: String? = null
    var this_week_project_promotion_ids: String? = null
    var this_week_update_project_ids: String? = null
    var this_week_project_win_rate_ids: String? = null

    /**
     * A null id yields an empty string, so this never returns null.
     */
    override fun getCommId() = id ?: ""
}

/*
 * Models a paged list of schedule messages read from JSON: list holds one entry per message, and
 * pages holds the paging counters. Unknown keys are ignored at each level, and every value is a
 * nullable string, so absent keys stay null instead of failing.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleMessageEntity:Serializable {

    var list:List<ListEntity>?=null
    var pages:PagesEntity?=null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity:Serializable{

        var id:String?=null
        var corpid:String?=null
        var dep_id:String?=null
        var userid:String?=null
        var schedule_id:String?=null
        var schedule_member_id:String?=null
        var create_time:String?=null
        var status:String?=null
        var schedule_status:String?=null
        var schedule_userid:String?=null
        var reasons_refusal:String?=null
        var create_time_str:String?=null
        var schedule_create_realname:String?=null
        var begin_time_str:String?=null
        var value:String?=null
        var save_status:String?=null
        var type:String?=null
        var type_value:String?=null
        var type_color:String?=null

    }

    /**
     * Paging counters arrive as strings, so callers must parse them before doing any arithmetic.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PagesEntity:Serializable{

        var list_all_count:String?=null
        var p_count:String?=null
        var page_count:String?=null
        var p:String?=null

    }
}

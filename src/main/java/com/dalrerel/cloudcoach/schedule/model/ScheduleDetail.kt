/*
 * Holds one schedule's full detail as read by Jackson, with nearly every field kept as the raw
 * nullable JSON string. Computed getters turn the reminder offset, numeric timestamps, the linked
 * project, client or contact, and the participant list into display text. Member extends the
 * shared member type with each participant's response state.
 */
package com.dalrerel.cloudcoach.schedule.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.utils.DateUtils
import java.io.Serializable

/**
 * Unknown JSON keys are skipped rather than failing deserialization, so extra server fields do no
 * harm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ScheduleDetail:Serializable {

    var corpid:String?=null
    var id:String?=null
    var title:String?=null
    var type_id:String?=null
    var visit_id:String?=null
    var pro_id:String?=null
    var dep_id:String?=null
    var begin_time:String?=null
    var end_time:String?=null
    var stamp:String?=null
    var add_time:String?=null
    var save_time:String?=null
    var reminder_time:String?=null
    var type:String?=null
    var ahead_time:String?=null
    var participator:String?=null
    var participator_name:List<Member>?=null
    var more:String?=null
    var contact_ids:String?=null
    var note:String?=null
    var del_status:String?=null
    var save_status:String?=null
    var client_id:String?=null
    var save_achieve_status:String?=null
    /**
     * Binds this property to the JSON key is_del exactly; is_achieve below is bound the same way.
     */
    @JsonProperty("is_del")
    var is_del:String?=null
    @JsonProperty("is_achieve")
    var is_achieve:String?=null
    var client_name:String?=null
    var contact_name:String?=null
    var task_id:String?=null

    var priv_type:String?=null
    var cc_man_list:List<Member>?=null
    var priv_man_list:List<Member>?=null
    var priv_name:String?=null
    var begin_time_str:String?=null
    var end_time_str:String?=null
    var add_time_str:String?=null
    var save_time_str:String?=null
    var add_realname:String?=null

    var files:ArrayList<ScheduleDetailFjModel.FilesEntity>?=null
    var document:ArrayList<ScheduleDetailFjModel.DocumentsEntity>?=null
    /**
     * Unlike the other fields this one is non-null and stays "0" when the JSON omits it.
     */
    var can_add_followup:String = "0"
    var participant_button_status:String?=null
    var pro_name:String?=null
    var schedule_member_id:String?=null

    /**
     * Maps ahead_time, a count of seconds, to a fixed label: 1800 gives 30 minutes before, 3600
     * one hour, 43200 half a day, 86400 one day; null or any other value gives the "none" label,
     * since equals on a null String? returns false.
     */
    val remindTime: String get() {
        return if (ahead_time.equals("1800")){
            "30分钟前"
        }else if (ahead_time.equals("3600")){
            "1小时前"
        }else if (ahead_time.equals("43200")){
            "半天前"
        }else if (ahead_time.equals("86400")){
            "1天前"
        }else {
            "无"
        }
    }

    val startTime: String get() {
        // A null begin_time is formatted as 0; non-numeric text makes toLong throw
        // NumberFormatException. endTime below behaves the same.
        return DateUtils.formatTimeChineseWeekTime(begin_time?.toLong()?:0)
    }

    val endTime: String get() {
        return DateUtils.formatTimeChineseWeekTime(end_time?.toLong()?:0)
    }

    /**
     * Returns the first non-empty of pro_name, client_name and contact_name; e.g. an empty
     * pro_name and client_name "A" give "A" even if contact_name is set, and all three empty give
     * "".
     */
    val correlation: String get() {
        return if (pro_name.isNullOrEmpty()){
            if (client_name.isNullOrEmpty()){
                if (contact_name.isNullOrEmpty()){
                    ""
                }else{
                    contact_name!!
                }
            }else{
                client_name!!
            }
        }else{
            pro_name!!
        }
    }

    /**
     * Joins each participant's realname with commas and no spaces; e.g. members A and B give
     * "A,B", while a null or empty list gives "".
     */
    fun getMemberNames():String{
        return if (participator_name.isNullOrEmpty()){
            ""
        }else{
            val stringBuilder = StringBuilder()
            participator_name!!.forEach {
                // A comma is added only once the builder already holds text, so there is no
                // leading or trailing comma.
                if (stringBuilder.length>0){
                    stringBuilder.append(",")
                }
                stringBuilder.append(it.realname)
            }
            stringBuilder.toString()
        }
    }

    /**
     * Adds refusal reason, status and save time per participant on top of the shared Member type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Member:com.dalrerel.cloudcoach.comm.model.Member{

        var reasons_refusal:String?=null
        var save_time:String?=null
        var status_name:String?=null
        var status:String?=null

        /**
         * No-argument constructor that Jackson uses to create members during deserialization.
         */
        constructor(){

        }

        /**
         * Builds a member from a bare id, assigning it to both the inherited userid and id.
         */
        constructor(id:String){
            userid = id
            this.id = id
        }

    }
}

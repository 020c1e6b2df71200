/*
 * Holds one planned action item for a project. Jackson reads it from JSON and skips unknown
 * fields, and it is serializable so it can be passed around. convert() copies each non-null entry
 * of logic_people_arr into peopleList as a Member. getSuspensionTag groups items under a floating
 * header keyed by their date string.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.adapter.ISuspensionInterface
import com.dalrerel.cloudcoach.comm.model.Member
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectPlanItemBean : Serializable, ISuspensionInterface {

    var visit_id: String? = null //拜访id
    var id: String? = null
    var corpid: String? = null
    var projectid: String? = null
    var save_auth: String? = null
    var people_name: String? = null
    var peopleid: String? = null
    var date: String? = null //日期
    var date_y: String? = null //年度
    var date_m: String? = null
    var date_d: String? = null
    var date_n: String? = null
    var end_time: String? = null //结束时间
    var action_style: String? = null
    var action_style_name: String? = null
    var action_target: String? = null //行动目标
    @JsonProperty("is_achieve")
    var is_achieve: String? = null
    var overtime: String? = null

    var logic_id: String? = null
    var logic_people_arr: List<LogicPeopleArrEntity>? = null
    var pro_name: String? = null //项目名字

    /**
     * Starts empty and is filled only by convert(), which appends without clearing, so a second
     * call adds each person again.
     */
    var peopleList: ArrayList<Member> = ArrayList()
    /**
     * The Member's id and contact_id both take the entry's contact_id, and the entry's own id is
     * not used. A null logic_people_arr leaves peopleList unchanged.
     */
    fun convert() {
        logic_people_arr?.forEach { it ->
            it?.let {
                val member = Member()
                member.id = it.contact_id
                member.contact_id = it.contact_id
                member.name = it.name
                peopleList.add(member)
            }
        }
    }

    class LogicPeopleArrEntity : Serializable {
        var id: String? = null
        var contact_id: String? = null
        var name: String? = null
    }


    //悬浮标题按日期分组
    override fun getSuspensionTag(): String {
        // A null date gives an empty tag, so undated items share one group.
        return date?:""
    }

    override fun isShowSuspension(): Boolean {
        return true
    }

}

/*
 * Fetches the selectable members for a visit and flattens the server's pinyin-grouped rows into
 * one member list. getParams supplies token and visit_id, getMethod names the request, and
 * parseData builds a Member from each row. Each member carries its group's pinyin, and the list
 * ends up sorted by that pinyin.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel
import com.dalrerel.cloudcoach.im.utils.parseArray
import io.reactivex.rxjava3.core.Observable
import java.io.Serializable

class SelectAtViewModel(baseView: BaseView) : SelectMemberViewModel(baseView) {
    var visitId : String? = null

    override fun getParams(): MutableMap<String, Any> {
        val params = mutableMapOf<String, Any>()
        params["token"] = token
        params["visit_id"] = visitId ?: ""
        return params
    }

    override fun parseData(data: String): Observable<Any> {
        val visitList = data.parseArray(MemberDataEntity::class.java)
        val memberList = mutableListOf<Member>()
        visitList.forEach {
            val pingying = it.pinyin
            it.rows?.forEach { rows->
                val member = Member()
                member.id = rows.userid
                member.name = rows.name
                member.pinyin = pingying
                memberList.add(member)

            }
            // This sort runs after every group, so the list is re-sorted each time. A null pinyin
            // compares as equal when it is on the left, and as an empty string when it is on the
            // right.
            memberList.sortWith { p1, p2 -> (p1.pinyin?.compareTo(p2.pinyin ?: "") ?: 0) }
        }
        return Observable.just(memberList)
    }

    override fun getMethod(): String = "pp.visit.selUsr"

    /**
     * Unknown JSON fields are ignored when Jackson binds this class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MemberDataEntity : Serializable {
        var pinyin: String? = null
        var rows: List<RowsEntity>? = null

        class RowsEntity {
            var name: String? = null
            var userid: String? = null
            var head: String? = null
        }
    }

}

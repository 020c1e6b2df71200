/*
 * Builds the base-info form for a resource request: a DetailBodyView gets keyed, labelled rows
 * chosen by relation_str, and then values are filled in from the entity. The entity is serialised
 * to JSON and parsed back into a map, and setValue fills the rows from that map. Each row key
 * therefore has to equal a JSON field name of ResourceReviewDetailEntity. initView only sets the
 * minimum ems; bindData uses view!!, so it must run after the view is created.
 */
package com.dalrerel.cloudcoach.res.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResourceReviewDetailEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

class ResourceDetailBaseFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_resource_detail_base

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<DetailBodyView>(R.id.baseInfoView).setMinEms(2)
    }

    fun bindData(data : ResourceReviewDetailEntity?){
        // Removes the rows from any earlier call, so binding again does not append a second set.
        view!!.findViewById<DetailBodyView>(R.id.baseInfoView).clear()
        // Each known relation adds its own leading rows. A null entity, or any other relation_str,
        // adds none of them and goes straight to the shared rows below.
        if(data?.relation_str == "client"){
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("relation","关联项")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("client_name","客户名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("trade_name","所属行业")
            // Child indices count the rows added since clear: relation is 0, client_name is 1 and
            // trade_name is 2. Every row after relation is tinted grey, while the relation row
            // keeps its background.
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
        }else if(data?.relation_str == "project"){
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("relation","关联项")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("pro_name","项目名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("client_name","客户名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("trade_name","所属行业")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
        }else if(data?.relation_str == "visit"){
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("relation","关联项")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("pro_name","项目名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("client_name","客户名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("visit_users","拜访对象")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("action_type","行动类型")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("visit_date","拜访时间")
            // Six rows were added here, at indices 0 to 5. Tinting 1 to 5 leaves only the relation
            // row untinted, so adding or reordering rows above means updating these indices to
            // match.
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(5).setBackgroundColor(Color.parseColor("#f2f2f2"))
        }else if(data?.relation_str == "schedule"){
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("relation","关联项")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("schedule_name","日程名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("client_name","客户名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("pro_name","项目名称")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("contact_name","联系人")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(1).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(2).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(3).setBackgroundColor(Color.parseColor("#f2f2f2"))
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).getChildAt(4).setBackgroundColor(Color.parseColor("#f2f2f2"))
        }
        // The shared rows come after the relation rows and after the tinting, so none of the
        // indices above reach them.
        view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("realname","申请人")
        // Project requests get no time-range rows. A null entity also passes this check, since
        // null is not equal to "project".
        if (data?.relation_str != "project") {
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("start_time_str","开始时间")
            view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("end_time_str","结束时间")
        }
        view!!.findViewById<DetailBodyView>(R.id.baseInfoView).addItem("note","申请说明")


        // The JSON round trip turns the entity's fields into key/value pairs that match the keys
        // given to addItem.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(data))
        view!!.findViewById<DetailBodyView>(R.id.baseInfoView).setValue(map)
    }
}

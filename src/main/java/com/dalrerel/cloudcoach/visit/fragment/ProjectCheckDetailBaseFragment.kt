/*
 * Shows a project's base information as rows in a DetailBodyView, each registered with a field key
 * and a caption. initView adds every row, and bindData later fills them all from a
 * ProjectCheckDetailEntity. bindData serialises project_details to JSON and parses it back into a
 * map, so each value reaches the row whose key equals its JSON field name. Both methods call
 * requireView, so bindData works only once the view has been created.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

class ProjectCheckDetailBaseFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_check_detail_base
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setMinEms(2)
        // Each key must equal a JSON field name of project_details, or that row gets no value from
        // bindData.
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("name", "项目名称")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("item_coding", "项目编号")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("client_name", "客户名称")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("trade_name", "客户行业")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("project_level", "项目级别")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("deps_name", "使用部门")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("contacts", "联系人")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView)
            .addItem("security_classification", "保密级别")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("partner_name", "合作伙伴")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("product_name", "产品/服务")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("amount", "合同额(万)")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("cost", "预计成本明细")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("sum_cost", "预估成本总额")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("owner_rate", "成功率")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("jq_amount", "加权合同额(万)")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("down_payment", "预计实现业绩(万)")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("dealtime_str", "预计成交时间")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("is_apportion", "是否分摊业绩")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView)
            .addItem("funnel_model_name", "漏斗类型")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("observers", "观察员")
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).addItem("partners", "参与人")

    }

    fun bindData(data: ProjectCheckDetailEntity?) {
        // Serialising and re-parsing turns the typed details object into a key/value map that
        // setValue can match against the row keys.
        val map = JSONExtension.parseMap(
            JSONExtension.toJSONString(
                data?.project_details
            )
        )
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setValue(map)
    }


}

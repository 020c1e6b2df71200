/*
 * Shows one contract's basic and system details in two DetailBodyView sections. initView registers
 * key/label rows in each section and then asks ContractDetailViewModel to load the contract by
 * contractID. setData turns the loaded ContractDetailEntity into a key-to-text map and hands that
 * map to both sections. The keys put in setData must match the keys registered in initView, or
 * values have no row to fill.
 */
package com.dalrerel.cloudcoach.business.contract.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractPaymentPlanAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractDetailViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

/**
 * 合同基础信息
 */
class ContractBaseFragment: BaseFragment(), RefreshListView<Any?> {
    /**
     * Replaced with a new vertically scrollable layout manager on each successful refresh.
     */
    var manager: LinearLayoutManager? = null
    /**
     * requireActivity means the first access must happen while the fragment is attached.
     */
    private val adapter: ContractPaymentPlanAdapter by lazy {
        ContractPaymentPlanAdapter(requireActivity())
    }

    /**
     * Created on first use in initView, with this fragment as its list callback.
     */
    private val viewModel: ContractDetailViewModel by lazy {
        ContractDetailViewModel(this)
    }
    /**
     * Must be set before initView runs, because initView sends it to getContractGather.
     */
    var contractID: String? = ""

    /**
     * The returned list t is ignored, and only the layout manager is rebuilt.
     */
    override fun refreshComplete(t: MutableList<Any?>?) {
        manager = object : LinearLayoutManager(activity){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
    }

    /**
     * A failed load leaves the displayed values unchanged.
     */
    override fun refreshFail(t: String?) {

    }

    /**
     * requireView throws unless the fragment's view already exists.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The first argument is the key that setData fills, and the second is the label shown.
        requireView().findViewById<DetailBodyView>(R.id.baseInfoView).apply {
            addItem("clientname", "客户名称")
            addItem("proname", "项目名称")
            addItem("code", "合同编号")
            addItem("title", "合同标题")
            addItem("begintime", "开始时间")
            addItem("endtime", "截止时间")
            addItem("amount", "合同额（万元）")
            addItem("paytype", "回款方式")
            addItem("status", "合同状态")
            addItem("lockstatus", "锁定状态")
            addItem("remark", "备注")
        }
        requireView().findViewById<DetailBodyView>(R.id.systemInfoView).apply {
            addItem("owner", "负责人")
            addItem("deptname", "部门")
            addItem("createuser", "创建人")
            addItem("edituser", "修改人")
            addItem("splituser", "分配人")
            addItem("createtime", "创建时间")
            addItem("edittime", "最后修改时间")
            addItem("splittime", "分配时间")
        }
        // The load starts only after both sections have their rows registered.
        viewModel.getContractGather(contractID)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_base_fragment_layout
    }

    fun setData(t: ContractDetailEntity?) {
        // Each value falls back to "", so a null entity or field gives an empty row and never a
        // missing key.
        HashMap<String,String>().run {
            this.apply {
                val data = t?.data
                this.put("clientname", data?.clientname ?: "")
                this.put("proname", data?.proname ?: "")
                // Display keys do not always match entity field names; for example, "code" is
                // filled from contractnum.
                this.put("code", data?.contractnum ?: "")
                this.put("title", data?.contracttitle ?: "")
                this.put("begintime", data?.begintime ?: "")
                this.put("endtime", data?.endtime ?: "")
                this.put("amount", data?.contractamount ?: "")
                this.put("paytype", data?.returnstatus ?: "")
                this.put("status", data?.statusname ?: "")
                this.put("lockstatus", data?.lockname ?: "")
                this.put("remark", data?.remark ?: "")
                this.put("owner", data?.principalname?.toString() ?: "")
                // The three assignment keys below come from change_principaldata, not from data.
                this.put("deptname", data?.department ?: "")
                // 创建人
                this.put("createuser", data?.createusername ?: "")
                // 修改人
                this.put("edituser", data?.updateusername ?: "")
                // 获取分配人的名字
                this.put("splituser", t?.change_principaldata?.operatorname ?: "")
                this.put("createtime", data?.createtime ?: "")
                this.put("edittime", data?.updatetime ?: "")
                // 获取最后分配的时间
                this.put("splittime", t?.change_principaldata?.optime ?: "")
            }
        }.run {
            // Both sections receive the same map, which holds the keys of both.
            requireView().findViewById<DetailBodyView>(R.id.baseInfoView).setValue(this)
            requireView().findViewById<DetailBodyView>(R.id.systemInfoView).setValue(this)
        }
    }
}

/*
 * Shows an audit flow as one tab per node, with a vertical log list and a four-column progress
 * grid for the selected node. binData fills the tabs from a list of flow entries and keeps that
 * list. Selecting a tab pushes that entry's log and child items into the two adapters and passes
 * the index to the registered OnNodeChanged listener. getTemplateId reads from the selected node's
 * children. initView must run before binData, so the views are wired and the tab listener exists.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.project.adapter.ProjectAuditLogAdapter
import com.dalrerel.cloudcoach.project.adapter.ProjectDetailAuditProgressAdapter
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity
import kotlinx.android.synthetic.main.ch_audit_detail_fragment.*

class AuditDetailFragment : BaseFragment() {

    // Entries bound by binData; tab positions index into this list, so it must stay in step with
    // the tabs.
    private var currData: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>? = null
    // Lazy, so activity is read only on first use; activity!! throws if the fragment is detached
    // at that moment.
    private val auditAdapter by lazy { ProjectAuditLogAdapter(activity!!.baseContext) }
    private val processAdapter by lazy { ProjectDetailAuditProgressAdapter(activity!!.baseContext) }
    private var project_node_type:String? = null
    protected var listener: OnNodeChanged? = null

    fun addOnNodeChanged(listener: OnNodeChanged?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_audit_detail_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        configAudit()
    }

    private fun configAudit() {
        val linearLayoutManager =
            object : LinearLayoutManager(activity) {}
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        auditHistoryListView!!.layoutManager = linearLayoutManager
        auditHistoryListView!!.adapter = auditAdapter

        // 审核进度网格不单独纵向滚动
        val gridLayoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        tabs!!.tabMode = TabLayout.MODE_SCROLLABLE
        tabs!!.setSelectedTabIndicatorColor( resources.getColor( R.color.green_text_contact_detail) )
        auditListView!!.layoutManager = gridLayoutManager
        auditListView!!.adapter = processAdapter

        val tabLinearLayoutManager = object : LinearLayoutManager(activity) {}
        tabLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        tabs!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 0; get(index) would throw if currData were
                // shorter than the tab count, which binData avoids by building one tab per entry.
                val index = tab?.position ?: 0
                auditAdapter.setDataList(currData?.get(index)?.log)
                processAdapter.setDataList(currData?.get(index)?.child)
                listener?.onChange(index)
            }

        })
    }

    // Returns the templateId of the selected node's first child, or an empty string when there is
    // no data, no child list, or a null id. An empty child list or no selected tab (position -1)
    // makes get throw, and the catch turns that into the empty result.
    fun getTemplateId():String{
        var tempId = ""
        try{
            val index = tabs!!.selectedTabPosition
            val list = currData?.get(index)?.child
            list?.apply {
                val entity = list?.get(0)
                val id = entity?.templateId ?: ""
                tempId = id
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return tempId
    }

    interface OnNodeChanged{
        fun onChange(position:Int)
    }

    // Replaces the stored data and rebuilds the tabs, naming each by its entry name or a default
    // label when blank. With entries, shows the success state and loads entry 0 into both
    // adapters; with none or null, shows the empty state. project_node_type is stored only in the
    // non-empty case.
    fun binData(project_node_type:String?, data: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>?) {
        currData = data
        tabs.removeAllTabs()
        data?.forEach {
            val name = it.name ?: ""
            var title = name
            if (TextUtils.isEmpty(title)) {
                title = "审核节点"
            }
            tabs.addTab(tabs.newTab().setText(title))
        }
        // Parses as (data?.size ?: 0) > 0, so null data counts as empty, the same as a size of 0.
        if (data?.size ?: 0 > 0) {
            statusView.onSuccess()
            val entity = data?.get(0)
            auditAdapter.dataList = entity?.log
            processAdapter.dataList = entity?.child
            this.project_node_type = project_node_type
            var tab = tabs.getTabAt(0)
            tab?.select()
        } else {
            statusView.onEmpty()
        }
    }
}

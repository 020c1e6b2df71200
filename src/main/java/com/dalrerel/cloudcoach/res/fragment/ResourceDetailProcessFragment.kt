/*
 * Shows a resource request's approval history as a vertical list and its approval process steps as
 * a four-column grid. initView attaches a non-scrolling layout manager and an adapter to each
 * RecyclerView. bindData only hands the entity's two lists to the adapters and touches no views
 * directly.
 */
package com.dalrerel.cloudcoach.res.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.res.adapter.ResourceAuditLogAdapter
import com.dalrerel.cloudcoach.res.adapter.ResourceAuditProgressAdapter
import com.dalrerel.cloudcoach.res.entity.ResourceAuditDetailEntity

class ResourceDetailProcessFragment : BaseFragment() {
    private val adapter by lazy {
        // This is lazy, and requireActivity throws if the fragment is not attached. Its first use,
        // in initView or bindData, must therefore happen while the fragment is attached.
        ResourceAuditLogAdapter(requireActivity())
    }
    private val processAdapter by lazy {
        ResourceAuditProgressAdapter(requireActivity())
    }

    override fun getLayoutId(): Int = R.layout.ch_resource_detail_log_fragment

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val manager = object : LinearLayoutManager(activity){
            override fun canScrollVertically(): Boolean = false
        }
        manager.orientation = RecyclerView.VERTICAL
        this.view!!.findViewById<RecyclerView>(R.id.auditHistoryListView).layoutManager = manager
        this.view!!.findViewById<RecyclerView>(R.id.auditHistoryListView).adapter = adapter
        // Shows four process steps per row, with vertical scrolling disabled just like the history
        // list.
        val gManager = object : GridLayoutManager(activity,4){
            override fun canScrollVertically(): Boolean = false
        }
        this.view!!.findViewById<RecyclerView>(R.id.auditListView).layoutManager = gManager
        this.view!!.findViewById<RecyclerView>(R.id.auditListView).adapter = processAdapter
    }

    fun bindData(data : ResourceAuditDetailEntity?){
        adapter.setDataList(data?.approval_records)
        processAdapter.setDataList(data?.approval_process)
    }
}

/*
 * Shows one body section as a title above a 4-column grid of tools with width-1 #f2f2f2 dividers.
 * bindData and isRoot only store values. setData pushes them to the views and the adapter, and it
 * runs in initView and again whenever the fragment is unhidden. This lets the parent set data
 * before this fragment's view exists.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.home.adapter.ToolItemAdapter
import com.dalrerel.cloudcoach.home.model.WorkControlData
import com.dalrerel.cloudcoach.widget.GridDividerItemDecoration
import com.dalrerel.cloudcoach.widget.NormalTextView

class WorkControlItemFragment : BaseFragment() {

    /**
     * Created on first use; requireActivity makes this throw if the fragment is not attached.
     */
    private val adapter: ToolItemAdapter by lazy { ToolItemAdapter(requireActivity()) }
    private var data : WorkControlData.BodyEntity? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        this.view?.findViewById<RecyclerView>(R.id.toolListView)!!.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.toolListView)!!.layoutManager = object : GridLayoutManager(activity, 4) {
            // Turning off vertical scrolling keeps the grid from scrolling on its own, so all rows
            // are laid out at once.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        this.view?.findViewById<RecyclerView>(R.id.toolListView)!!.addItemDecoration(
            GridDividerItemDecoration(
                1,
                Color.parseColor("#f2f2f2")
            )
        )

        setData()
    }

    /**
     * Does nothing until data has been bound and the view created, so calling it early is
     * harmless.
     */
    private fun setData() {
        if (data == null) {
            return
        }
        if (!isCreated) {
            return
        }
        view?.findViewById<NormalTextView>(R.id.titleTextView)!!.text = data?.name
        // The adapter receives the root flag before the list, so the rows are bound with the
        // current value.
        adapter.isRoot = isRoot
        adapter.setDataList(data?.list)
    }

    /**
     * Only stores the section; nothing is shown until setData runs.
     */
    fun bindData(data: WorkControlData.BodyEntity?) {
        this.data = data
    }

    private var isRoot : String? = null
    fun isRoot(isRoot: String?) {
        this.isRoot = isRoot
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing before any data is bound leaves the views untouched.
        if (data == null) {
            return
        }
        if (!hidden) {
            // Re-applies the stored section and root flag each time the fragment becomes visible.
            setData()
        }
    }

    override fun getLayoutId() = R.layout.ch_work_control_item_fragment
}

/*
 * Reuses the write-off list screen with its own view model, whose type is set to "2" on each
 * access, and an adapter that shows the tick icons.
 */
package com.dalrerel.cloudcoach.business.writeoff.fragment

import com.dalrerel.cloudcoach.business.writeoff.adapter.UnWriteOffAdapter
import com.dalrerel.cloudcoach.business.writeoff.adapter.WriteOffAdapter
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.UnWriteOffListVIewModel
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.WriteOffListViewModel

class UnWriteOfFragment : WriteOffListFragment() {

    override fun getListTool(): WriteOffListViewModel {
        viewModel.type = "2"
        return viewModel
    }

    private val viewModel by lazy { UnWriteOffListVIewModel(this) }

    private val adapter by lazy {
        // activity!! throws if the adapter is first read while the fragment is detached; initView
        // is where it is first read.
        UnWriteOffAdapter(activity!!)
    }
    override fun getListAdapter(): WriteOffAdapter {
        return adapter
    }
}

/*
 * Shows a contract's projects and products as two lists that do not scroll on their own, filled
 * from one response. startLoad puts the StatusView in loading, passes id to the view model and
 * calls refresh. refreshComplete fills both adapters and marks the data as loaded, while
 * refreshFail shows the failure state and a toast. Until a refresh has succeeded, each time the
 * fragment is shown again it loads again.
 */
package com.dalrerel.cloudcoach.business.contract.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProductAdapter
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProjectAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractOtherListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

open class ContractOtherFragment : BaseFragment(), RefreshItemView<ContractOtherDataEntity> {
    private val viewModel: ContractOtherListViewModel by lazy {
        ContractOtherListViewModel(this)
    }

    private val projectAdapter: ContractProjectAdapter by lazy {
        ContractProjectAdapter(requireActivity())
    }

    private val productAdapter: ContractProductAdapter by lazy {
        ContractProductAdapter(requireActivity())
    }

    // Fragment already declares getId(), so the getter gets its own JVM name
    @get:JvmName("getId_2")
    var id: String = ""
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Returning false keeps this list from scrolling vertically itself.
        var manager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.projectListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.projectListView).adapter = projectAdapter

        // A LayoutManager can be attached to only one RecyclerView, so the product list needs its
        // own instance; it keeps LinearLayoutManager's default vertical orientation.
        manager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.productListView)
            .addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.productListView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.productListView).adapter = productAdapter

        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
    }

    /**
     * startLoad gets the view model only through this method, so a subclass can supply another.
     */
    open fun getViewModelTemp(): ContractOtherListViewModel {
        return viewModel;
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_other_fragment_layout
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !isRefresh) {
            startLoad()
        }
    }

    /**
     * Becomes true on the first successful refresh and is never reset, which stops onHiddenChanged
     * from loading again.
     */
    private var isRefresh: Boolean = false;

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        getViewModelTemp().id = id
        getViewModelTemp().refresh()
    }

    override fun refreshComplete(t: ContractOtherDataEntity?) {
        isRefresh = true;
        // Both lists come from the same response; if it is null, each adapter gets null.
        projectAdapter.setDataList(t?.project as List<ContractOtherDataEntity.ProjectEntity>?)
        productAdapter.setDataList(t?.productdata as List<ContractOtherDataEntity.ProductdataEntity>?)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun refreshFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        // The failure message goes straight to a short toast.
        ToastUtil.showShortToast(t)
    }


}

/*
 * Shows a payment's project rows and product rows in two lists filled from a single load. The id
 * stored through setId is copied into the view model by startLoad before refresh, and the result
 * comes back through refreshComplete or refreshFail. isRefresh marks the first success, so
 * becoming visible triggers a reload only until then.
 */
package com.dalrerel.cloudcoach.business.payment.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProjectAdapter
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentProductAdapter
import com.dalrerel.cloudcoach.business.payment.model.PaymentOtherDataEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentOtherListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

class PaymentOtherFragment : BaseFragment(), RefreshItemView<PaymentOtherDataEntity> {

    /**
     * Empty until setId is called; the private setter leaves setId as the only writer, and
     * startLoad reads it at load time, so setId must come before a load to take effect.
     */
    var id_2: String? = ""
        private set

    fun setId(id_: String?) {
        this.id_2 = id_
    }

    private val viewModel by lazy {
        PaymentOtherListViewModel(this)
    }

    /**
     * Project rows use the contract adapter, product rows a payment-specific one.
     */
    private val projectAdapter by lazy {
        ContractProjectAdapter(requireActivity())
    }
    private val productAdapter by lazy {
        PaymentProductAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_other_fragment_layout
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Lists sit inside a scrolling page, so they don't scroll themselves
        val projectLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        projectLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.projectListView).layoutManager =
            projectLayoutManager
        requireView().findViewById<RecyclerView>(R.id.projectListView).adapter = projectAdapter
        // Orientation is not set here, so it stays at LinearLayoutManager's default, which is
        // vertical.
        val productLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.productListView).addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.productListView).layoutManager =
            productLayoutManager
        requireView().findViewById<RecyclerView>(R.id.productListView).adapter = productAdapter
        requireView().findViewById<StatusView>(R.id.statusView)
            .bindView(this@PaymentOtherFragment)
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // The id is copied at each load, so a later setId applies on the next startLoad.
        viewModel.id = id_2
        viewModel.refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads on each show until a load has succeeded; a failed load leaves isRefresh false,
        // so showing again retries.
        if (!hidden) {
            if (!isRefresh) {
                startLoad()
            }
        }
    }

    private var isRefresh = false
    override fun refreshComplete(t: PaymentOtherDataEntity?) {
        isRefresh = true
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        // Either list gets null when the result or its field is null.
        projectAdapter.setDataList(t?.projectdata)
        productAdapter.setDataList(t?.productdata)
    }

    override fun refreshFail(t: String?) {
        // The failure text is shown as a toast and the status view switches to failed; isRefresh
        // stays unchanged.
        ToastUtil.showShortToast(t)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }
}

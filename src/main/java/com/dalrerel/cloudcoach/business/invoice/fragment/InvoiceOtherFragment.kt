/*
 * Shows the project and product details of one invoice in two lists that do not scroll, with the
 * product list's adapter chosen by invoiceType. Loading goes through the view model's refresh, and
 * the result comes back through one of two callbacks. refreshComplete receives entities that both
 * adapters take directly. loadComplete receives receivable data and converts it first: its
 * projects become the contract ProjectEntity type shown by projectAdapter, and its product groups
 * become one flat list of header and item rows. Any success sets isRefresh, and showing the
 * fragment again reloads only while that flag is still false.
 */
package com.dalrerel.cloudcoach.business.invoice.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractProjectAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractOtherListViewModel
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceProductAdapter
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceProductReceivableAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherDataEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceOtherReceivableDataEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceOtherListViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil

class InvoiceOtherFragment : BaseFragment(), RefreshItemView<InvoiceOtherDataEntity>,
    LoadItemView<InvoiceOtherReceivableDataEntity> {
    /**
     * Set by either success callback; while it is false, un-hiding the fragment triggers another
     * refresh.
     */
    private var isRefresh = false

    var id: String? = ""
    /**
     * When it equals "3" the product list uses the receivable adapter, otherwise the plain product
     * adapter; startLoad also passes it to the view model.
     */
    var invoiceType: String? = ""
    private val viewModel by lazy {
        InvoiceOtherListViewModel(this)
    }
    private val projectAdapter: ContractProjectAdapter by lazy {
        ContractProjectAdapter(requireActivity())
    }

    private val productAdapter: InvoiceProductAdapter by lazy {
        InvoiceProductAdapter(requireActivity())
    }

    private val receivableProductAdapter: InvoiceProductReceivableAdapter by lazy {
        InvoiceProductReceivableAdapter(requireActivity())
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Both managers report no vertical scrolling, so neither list scrolls on its own.
        val projectManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        projectManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.projectListView).layoutManager =
            projectManager
        requireView().findViewById<RecyclerView>(R.id.projectListView).adapter = projectAdapter

        val productManager = object : LinearLayoutManager(activity) {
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
            productManager
        // The adapter is picked from invoiceType as it stands when the view is built, and
        // startLoad picks it again in case the value was set later.
        if (invoiceType == "3") {
            requireView().findViewById<RecyclerView>(R.id.productListView).adapter =
                receivableProductAdapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.productListView).adapter = productAdapter
        }
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
    }

    /**
     * Returns the view model through its ContractOtherListViewModel type, which requires
     * InvoiceOtherListViewModel to be assignable to that type.
     */
    fun getViewModelTemp(): ContractOtherListViewModel {
        return viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_other_fragment_layout
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !isRefresh) {
            // Unlike startLoad, this path neither passes invoiceType nor shows the loading state.
            getViewModelTemp().id = id
            getViewModelTemp().refresh()
        }
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // A null invoiceType is passed as an empty string, and it is set before refresh() is
        // called.
        viewModel.invoiceType = invoiceType ?: ""
        getViewModelTemp().id = id
        getViewModelTemp().refresh()

        if (invoiceType == "3") {
            requireView().findViewById<RecyclerView>(R.id.productListView).adapter =
                receivableProductAdapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.productListView).adapter = productAdapter
        }
    }

    override fun refreshComplete(t: InvoiceOtherDataEntity?) {
        isRefresh = true
        // Only the project list decides the empty state: if it is empty, the status view moves
        // from success to empty even when products exist.
        projectAdapter.setDataList(t?.projectdata)
        productAdapter.setDataList(t?.productdata)

        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        if (projectAdapter.dataList?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun loadComplete(t: InvoiceOtherReceivableDataEntity?) {
        isRefresh = true
        val projectdatas = t?.projectdata
        var size: Int = projectdatas?.size ?: 0
        // Each receivable project is copied field by field into a new ProjectEntity so the shared
        // projectAdapter can show it; a null project entry yields an entity whose seven copied
        // fields are all null.
        val projectEntitys: MutableList<ContractOtherDataEntity.ProjectEntity> = ArrayList()
        if (size > 0) {
            for (i in 0 until size) {
                val temp = projectdatas?.get(i)
                val projectEntity: ContractOtherDataEntity.ProjectEntity =
                    ContractOtherDataEntity.ProjectEntity()
                projectEntity.name = temp?.name
                projectEntity.amount = temp?.amount
                projectEntity.client_name = temp?.client_name
                projectEntity.stagename = temp?.stagename
                projectEntity.stage = temp?.stage
                projectEntity.realname = temp?.realname
                projectEntity.dealtime = temp?.dealtime
                projectEntitys.add(projectEntity)
            }
        }
        projectAdapter.setDataList(projectEntitys)

        val temps = t?.productdata
        size = temps?.size ?: 0
        // Flattens the grouped products. Each group adds one header row carrying its countmoney
        // and payment_num with isHeader set, followed by that group's products. For example, group
        // A with two products and group B with none give four rows: header A, a1, a2, header B.
        val receivableProductDTOS: MutableList<InvoiceOtherReceivableDataEntity.ProductdataDTO.ProductDTO> =
            ArrayList()
        if (size > 0) {
            for (i in 0 until size) {
                val temp = temps?.get(i)
                //主标题
                val receivableProductDTO = InvoiceOtherReceivableDataEntity.ProductdataDTO.ProductDTO()
                receivableProductDTO.countmoney = temp?.countmoney
                receivableProductDTO.payment_num = temp?.payment_num
                receivableProductDTO.isHeader = true
                receivableProductDTOS.add(receivableProductDTO)
                val productDTOs = temp?.product
                val subSize = productDTOs?.size ?: 0
                if (subSize > 0) {
                    for (j in 0 until subSize) {
                        // Product entries must not be null, because the !! throws a
                        // NullPointerException on a null one.
                        val productDTO = temp?.product?.get(j)
                        //数据
                        receivableProductDTOS.add(productDTO!!)
                    }
                }
            }
        }
        // Unlike refreshComplete, this path never switches the status view to its empty state.
        receivableProductAdapter.setDataList(receivableProductDTOS)

        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun loadFail(t: String?) {
        // The failure message is shown as a toast and isRefresh is left unchanged, so if no load
        // has succeeded yet, showing the fragment again retries the refresh.
        ToastUtil.showShortToast(t)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun refreshFail(t: String?) {
        ToastUtil.showShortToast(t)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }


}

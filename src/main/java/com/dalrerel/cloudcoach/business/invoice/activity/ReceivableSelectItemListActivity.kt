/*
 * Lists the receivables of one project and lets the user pick some of them. initView reads the
 * project id from the intent extras, sets up the list and calls startLoad, which hands that id to
 * the view model and requests the payment list. Results arrive in loadComplete, which turns them
 * into a flat list of rows for the adapter. The confirm button gathers the checked rows, posts
 * them through EventBus and closes the screen; with none checked it shows a dialog and stays open.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.ReceivableSelectItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_receivable_select_item_list_activity.*
import org.greenrobot.eventbus.EventBus

class ReceivableSelectItemListActivity : BaseActivity(), LoadListView<Any?> {

    private val creatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }

    private val adapter by lazy { ReceivableSelectItemAdapter(this) }
    var manager: LinearLayoutManager? = null

    /**
     * Starts as an empty string, but getData replaces it with whatever getString returns, which is
     * null when the extras lack the key.
     */
    var proID: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_receivable_select_item_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.setText("回款列表")
        backButton.setOnClickListener { finish() }
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.setText("确定")
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setOnClickListener {
            val dataList = adapter.dataList
            var isSelect=false
            val selectList= ArrayList<ReceivableSelectItemModel>()
            // Keeps the checked rows in list order, header rows and product rows alike; isSelect
            // only records whether at least one was found.
            dataList?.forEach {
                if (it != null && it.isChecked) {
                    selectList.add(it)
                    isSelect=true
                }
            }
            // With nothing checked, shows a dialog and returns without posting or finishing, so
            // the user can keep selecting.
            if (!isSelect) {
                AppManager.showCommDialogMessage(this,"请选择回款！")
                return@setOnClickListener
            }

            // Posting comes before finish, so subscribers get the selection as this screen closes.
            EventBus.getDefault().post(Event.refreshReceivableListData(selectList))
            finish()
        }

        manager = LinearLayoutManager(this)
        manager?.orientation = RecyclerView.VERTICAL
        dataListView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter

        // getData must run before startLoad so that proID already holds the intent's project id
        // when it is copied into the view model.
        getData()
        startLoad()
    }

    override fun startLoad() {
        creatInvoiceViewModel.proid = proID
        creatInvoiceViewModel.getPaymentListData()
    }

    override fun loadComplete(list: List<Any?>?) {
        // Flatten: each receivable as a header row, followed by one row per product
        val resultList = ArrayList<ReceivableSelectItemModel>()
        // For receivables A with two products and B with none, resultList becomes A, A's first
        // product, A's second product, B: four rows with A and B flagged as headers.
        list?.forEachIndexed { index, entity ->
            val contract = entity as ReceivableSelectItemModel
            contract.isHeader = true
            resultList.add(contract)
            contract.product?.forEachIndexed { index, entity ->
                val item = ReceivableSelectItemModel()
                item.product_name = entity?.product_name
                item.total_price = entity?.total_price
                item.noinvoice_money = entity?.noinvoice_money
                resultList.add(item)
            }
        }

        // Replaces the adapter's data with the flattened rows.
        adapter.setDataList(resultList)
    }

    private fun getData() {
        val bundle: Bundle? = intent.extras
        bundle?.let {
            proID = it.getString(Constants.PROJECT_ID)
        }
    }

    override fun loadFail(t: String?) {

    }
}

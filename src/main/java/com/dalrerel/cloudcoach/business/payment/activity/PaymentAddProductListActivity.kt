/*
 * Shows the products passed in through the launching intent's extras as a vertical,
 * divider-separated list, and lets the user check items through the adapter. initView sets up the
 * title bar and the list, then calls getData to fill the adapter. On confirm, the checked items
 * are posted on the default EventBus and the screen closes.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentAddProductItemAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_invoice_edite_product_list_activity.*
import org.greenrobot.eventbus.EventBus

class PaymentAddProductListActivity: BaseActivity() {
    var manager: LinearLayoutManager? = null
    /**
     * Built lazily, on first use inside initView, with this activity as its context.
     */
    private val adapter: PaymentAddProductItemAdapter by lazy { PaymentAddProductItemAdapter(this@PaymentAddProductListActivity) }
    var cellList = ArrayList<InvoiceSelectProductModel>()
    var totalProductList = ArrayList<InvoiceSelectProductModel>()
    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_product_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        titleBar.text = "产品服务"
        backButton.setOnClickListener {
            finish()
        }
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.setOnClickListener {
            // Collect the checked products and hand them back to the caller
            val dataList = adapter.dataList
            // This local shadows the field, so the field keeps the list that was passed in.
            var cellList = ArrayList<InvoiceSelectProductModel>()
            if((dataList?.size ?: 0) > 0){
                for(index in 0 until (dataList?.size ?: 0)){
                    val item = dataList?.get(index)
                    if(item?.isChecked == true){
                        cellList.add(item)
                    }
                }
            }
            // Posted even when nothing is checked, in which case the list is empty.
            EventBus.getDefault().post(Event.InvoiceAddOnBackProductSelectItem(cellList))
            finish()
        }
        manager = LinearLayoutManager(this)
        manager!!.orientation = LinearLayoutManager.VERTICAL
        dataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        getData()
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
           // The previous list is cleared, then the field is replaced by the list deserialized
           // from the extras.
           bundle.getSerializable(Constants.PRODUCT_LIST_KEY).also { cellList.clear();cellList = it as ArrayList<InvoiceSelectProductModel> }
           // toList gives the adapter a separate copy of the list.
           adapter.setDataList(cellList.toList())
        }
    }
}

/*
 * Shows an editable list of product items passed in through the intent extras, lets the user
 * remove checked items, and returns the result through EventBus. getData loads the extras into the
 * adapter, the delete button replaces the adapter's list, and the back and save buttons both
 * validate every remaining item before posting that list and finishing. The adapter's dataList is
 * the working state that all three buttons read or replace.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentEditeProductItemAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.EventBus

class PaymentEditeProductListActivity : BaseActivity() {

    var manager: LinearLayoutManager? = null
    /**
     * Its dataList is the list the user edits; the delete button replaces it, and back and save
     * post it.
     */
    private val adapter by lazy { PaymentEditeProductItemAdapter(this) }
    /**
     * Holds the product list read from the extras; getData swaps in the extras' list object.
     */
    var cellList = arrayListOf<InvoiceSelectProductModel>()
    var totalProductList = arrayListOf<InvoiceSelectProductModel>()
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_edite_product_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "产品服务"
        // Back does not simply close; it runs the same validation and result posting as the save
        // button.
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            // 首先做校验
            val items = adapter.dataList
            for (i in 0 until (items?.size ?: 0)) {
                val item = items?.get(i)
                // An item fails when its returned amount is zero or below, or above the unreturned
                // amount; equal passes. Example: unreturned 100 accepts 100 and 50, but rejects 0
                // and 150.
                if (item?.returned_money?.toFloat()!! > item?.noreturned_money?.toFloat()!! || item?.returned_money?.toFloat()!! <= 0) {
                    AppManager.showCommDialogMessage(this, "请输入大于0且小于未回款的金额！")
                    // The first failing item stops the check; nothing is posted and the screen
                    // stays open.
                    return@setOnClickListener
                }
            }
            // Posts the whole remaining list, edited or not, so the receiver gets the items that
            // survived deletion.
            EventBus.getDefault()
                    .post(Event.InvoiceEditeOnBackProductSelectItem(items as ArrayList<InvoiceSelectProductModel>))
            finish()
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        // Same validation and posting as the back button, so either way of leaving returns the
        // edited list.
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            // 首先做校验
            val items = adapter.dataList
            for (i in 0 until (items?.size ?: 0)) {
                val item = items?.get(i)
                if (item?.returned_money?.toFloat()!! > item?.noreturned_money?.toFloat()!! || item?.returned_money?.toFloat()!! <= 0) {
                    AppManager.showCommDialogMessage(this, "请输入大于0且小于未回款的金额！")
                    return@setOnClickListener
                }
            }
            EventBus.getDefault()
                    .post(Event.InvoiceEditeOnBackProductSelectItem(items as ArrayList<InvoiceSelectProductModel>))
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "删除"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // Deletion only changes the adapter's list; cellList and the caller see the change only
        // after back or save posts it.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val items = adapter.dataList
            val noCheckItems = arrayListOf<InvoiceSelectProductModel>()
            for (i in 0 until (items?.size ?: 0)) {
                val item = items?.get(i)
                // An item whose isChecked is null counts as unchecked and is kept.
                if (item?.isChecked != true) {
                    noCheckItems.add(item!!)
                }
            }
            // Example: for items A, B, C with only B checked, the adapter is left with A and C in
            // their original order.
            adapter.dataList = noCheckItems.toList()

        }
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        //添加分割线
        findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        getData()
    }

    /**
     * 获取数据
     */
    private fun getData() {
        val bundle = intent.extras
        // Without extras, the adapter keeps no data and the list shows empty.
        if (bundle != null) {
            val productList = bundle.getSerializable(Constants.PRODUCT_LIST_KEY)
            cellList.clear()
            cellList = productList as ArrayList<InvoiceSelectProductModel>
            // toList gives the adapter its own copy, so later replacements of its list do not
            // touch cellList.
            adapter.dataList = cellList.toList()
        }
    }

}

/*
 * Lets the user review the product lines handed in through the intent, remove the checked lines,
 * and send the edited list back to the previous screen over EventBus. getData loads the lines from
 * PRODUCT_LIST_KEY into the adapter, and from then on the adapter's list is the working set that
 * delete replaces and that back and save both check. Back and save apply the same two checks to
 * each line in order; the first failing line shows a toast and stops the submit, and if every line
 * passes, the whole list is posted as InvoiceEditeOnBackProductSelectItem and the screen closes.
 * Delete only changes the local list, and nothing leaves the screen until a check passes.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceEditeProductItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import org.greenrobot.eventbus.EventBus

class InvoiceEditeProductListActivity : BaseActivity() {
    var manager: LinearLayoutManager? = null
    private val adapter: InvoiceEditeProductItemAdapter by lazy {
        InvoiceEditeProductItemAdapter(this)
    }
    /**
     * Filled only from the intent extras; later edits and deletes happen on the adapter's list,
     * not here.
     */
    var cellList = ArrayList<InvoiceSelectProductModel>()
    var totalProductList = ArrayList<InvoiceSelectProductModel>()

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_product_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "产品服务"
        // Back works as a submit here: a line that fails a check keeps the user on this screen.
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            // Validate the entered amounts before handing the list back
            val dataList = adapter?.dataList
            // A null adapter list counts as size 0, so no line is checked.
            val size = dataList?.size ?: 0
            for (index in 0 until size) {
                val info = dataList?.get(index)
                // Both amounts are parsed from their text form; text that is not numeric counts as 0.
                // E.g. an entered 150 against a total of 120 is rejected, and the first invalid
                // item stops the whole submit.
                if ((info?.input_money.toString().toFloatOrNull() ?: 0f) > (info?.total_price.toString().toFloatOrNull() ?: 0f)) {
                    ToastUtils.alert(this, "未开票金额不能大于总金额")
                    return@setOnClickListener
                }
                // This compares the parsed number, so any zero amount is rejected here.
                if ((info?.input_money.toString().toFloatOrNull() ?: 0f) == 0f) {
                    ToastUtils.alert(this, "未开票金额不能为0")
                    return@setOnClickListener
                }
            }

            // The posted list is the adapter's current list, so it carries the amounts typed into
            // the rows and leaves out any deleted lines.
            EventBus.getDefault().post(
                Event.InvoiceEditeOnBackProductSelectItem(
                    dataList as java.util.ArrayList<InvoiceSelectProductModel>
                )
            )
            finish()
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.onlySaveButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.onlySaveButton).text = "保存"
        // Save repeats the back handler's checks and post exactly, so a change to the rules must
        // be made in both handlers.
        findViewById<NormalTextView>(R.id.onlySaveButton).setOnClickListener {
            val dataList = adapter?.dataList
            val size = dataList?.size ?: 0
            for (index in 0 until size) {
                val info = dataList?.get(index)
                // The over-total check runs first; for example, input "abc" against a total of 100
                // parses to 0, passes this check, and is then rejected by the zero check below.
                if ((info?.input_money.toString().toFloatOrNull() ?: 0f) > (info?.total_price.toString().toFloatOrNull() ?: 0f)) {
                    ToastUtils.alert(this, "未开票金额不能大于总金额")
                    return@setOnClickListener
                }
                if ((info?.input_money.toString().toFloatOrNull() ?: 0f) == 0f) {
                    ToastUtils.alert(this, "未开票金额不能为0")
                    return@setOnClickListener
                }
            }
            EventBus.getDefault().post(
                Event.InvoiceEditeOnBackProductSelectItem(
                    dataList as java.util.ArrayList<InvoiceSelectProductModel>
                )
            )
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "删除"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        // Delete is local only: no request is made, and the removal reaches the previous screen
        // only through a later back or save.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // Keep only the unchecked items
            val dataList = adapter.dataList
            val list = ArrayList<InvoiceSelectProductModel>()
            val size = dataList?.size ?: 0
            for (index in 0 until size) {
                val task = dataList?.get(index)
                // A line whose isChecked is false or null is kept; only lines that are explicitly
                // checked are dropped.
                if (task?.isChecked != true) {
                    list.add(task as InvoiceSelectProductModel)
                }
            }
            // A new list replaces the adapter's list, while cellList still holds every line that
            // was passed in.
            adapter.dataList = list
        }
        // The layout setup comes after the button handlers, and getData runs last so the rows from
        // the extras land in the attached adapter.
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        val dataListView = findViewById<RecyclerView>(R.id.dataListView)
        dataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        getData()
    }


    /**
     * Without extras the adapter keeps its default list, and both back and save then check
     * nothing.
     */
    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            val serializable = extras.getSerializable(Constants.PRODUCT_LIST_KEY)
            cellList.clear()
            cellList = serializable as java.util.ArrayList<InvoiceSelectProductModel>
            adapter.dataList = cellList
        }
    }
}

/*
 * Shows a checkable list of invoice products taken from the launching intent and, when the
 * right-hand button is pressed, posts only the checked items back over EventBus before closing.
 * `initView` sets up the title bar buttons and the vertical list with its adapter, then calls
 * `getData`, which fills the adapter from the intent. The confirm handler reads the adapter's
 * current items, so any checks the user toggled are what get returned.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceAddProductItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectProductModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_invoice_edite_product_list_activity.*
import org.greenrobot.eventbus.EventBus

class InvoiceAddProductListActivity : BaseActivity(){
  private val adapter by lazy { InvoiceAddProductItemAdapter(this) }
  var manager : LinearLayoutManager? = null
  
  var cellList = ArrayList<InvoiceSelectProductModel>()
  var totalProductList = ArrayList<InvoiceSelectProductModel>()
  
  override fun initView(savedInstanceState: Bundle?) {
    titleBar.text = "产品服务"
    backButton.visibility = View.VISIBLE
    backButton.setOnClickListener {
      adapter.dataList
      finish()
    }
    filterImageView.visibility = View.GONE
    rightButton.visibility = View.VISIBLE
    rightButton.text = "确定"
    rightButton.setCompoundDrawables(null,null,null,null)
    rightButton.setOnClickListener {
      // Collect only the checked products and hand them back to the caller
      val dataList:ArrayList<InvoiceSelectProductModel> = ArrayList()
      adapter.dataList?.forEach {
        // Null entries are skipped, and `isChecked` is compared with `true`, so a null flag counts
        // as unchecked.
        if (it != null && it.isChecked == true){
          dataList.add(it)
        }
      }
      // The event is posted even when nothing is checked, in which case the caller receives an
      // empty list.
      EventBus.getDefault().post(Event.InvoiceAddOnBackProductSelectItem(dataList))
      finish()
    }
    manager = LinearLayoutManager(this)
    manager?.orientation = LinearLayoutManager.VERTICAL
    dataListView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
    dataListView.layoutManager = manager
    dataListView.adapter = adapter
    
    // Runs after the adapter is attached, so the intent's items show as soon as the adapter gets
    // them.
    getData()
  }
  
  private fun getData(){
    var bundle = intent.extras
    if (bundle != null) {
      var CellList = bundle!!.getSerializable(Constants.PRODUCT_LIST_KEY)
      // The next line replaces `cellList` with the bundle's own list, so this clear only empties
      // the earlier empty instance.
      cellList.clear()
      // Expects the extra under `PRODUCT_LIST_KEY` to be an `ArrayList` of product models.
      cellList = CellList as ArrayList<InvoiceSelectProductModel>
      adapter.setDataList(cellList)
    }
  }
  
  override fun getLayoutId(): Int {
    return R.layout.ch_invoice_edite_product_list_activity
  }
}

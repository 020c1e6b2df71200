/*
 * Lists the send addresses passed in for an invoice's client and posts the tapped one back over
 * EventBus before closing. `getData` reads the address list, client id and name, the edit flag and
 * the invoice id from the intent. The right button forwards these to
 * `InvoiceEditeAddressListActivity`, and the add icon opens `InvoiceAddAddressActivity` for the
 * client. When a `refreshAddressListData` event arrives, `CreatInvoiceViewModel` reloads the
 * addresses and hands them to `refreshComplete`. The add icon shows only while there are fewer
 * than two addresses and the screen is not in edit mode.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceSelectAddressItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_invoice_address_list_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceAddressListActivity : BaseActivity() , RefreshListView<InvoiceSelectSendModel>{
  
  private val adapter by lazy { InvoiceSelectAddressItemAdapter(this) }
  var manager : LinearLayoutManager? = null
  
  var cellList = ArrayList<InvoiceSelectSendModel>()
  var totalInformationList = ArrayList<InvoiceSelectSendModel>()
  
  private val creatInvoiceViewModel by lazy{
    CreatInvoiceViewModel(this)
  }
  
  var clientID : String? = ""
  var clientName : String? = ""
  var isEditeInvoice : String? = ""
  var invoiceID : String? = ""
  
  /**
   * Callback from the view model after a reload. With one address and the edit flag not "yes", the
   * add icon is shown. With two or more addresses, or in edit mode, it is hidden.
   */
  override fun refreshComplete(list:MutableList<InvoiceSelectSendModel>?){
    adapter.setDataList(list)
    if (list!!.size>=2 || isEditeInvoice == "yes"){
      filterImageView.visibility = View.GONE
    }else{
      filterImageView.visibility = View.VISIBLE
    }
  }
  
  /**
   * On failure the list currently shown is left unchanged.
   */
  override fun refreshFail(t: String?) {
  
  }
  
  override fun initView(savedInstanceState: Bundle?) {
    titleBar.text = "寄送信息"
    backButton.visibility = View.VISIBLE
    backButton.setOnClickListener {
      finish()
    }
    rightButton.visibility = View.VISIBLE
    filterImageView.visibility = View.VISIBLE
    filterImageView.setImageResource(R.mipmap.ch_client_add)
    rightButton.visibility = View.VISIBLE
    val drawable: Drawable? = resources.getDrawable(R.mipmap.ch_client_detail_edit)
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
    rightButton.setCompoundDrawables(drawable,null,null,null)
    rightButton.setOnClickListener {
      var bundle = Bundle()
      var CellList = adapter.dataList
      // Sends the adapter's current list, which may be newer than the intent's if a refresh has
      // run. The cast to `ArrayList` makes it storable as a Serializable extra.
      bundle!!.putSerializable(Constants.ADDRESS_LIST_KEY, CellList as ArrayList<InvoiceSelectSendModel>)
      bundle.putString(Constants.CLIENT_ID,clientID)
  
      bundle.putString(Constants.IS_EDITE_INVOICE,isEditeInvoice)
      bundle.putString(Constants.INVOICE_ID,invoiceID)
      ActivityUtils.startActivity(bundle, InvoiceEditeAddressListActivity::class.java, 0, 0)
    }
    filterImageView.setOnClickListener {
      var bundle = Bundle()
      bundle.putString(Constants.CLIENT_ID,clientID)
      bundle.putString(Constants.CLIENT_NAME,clientName)
      ActivityUtils.startActivity(bundle, InvoiceAddAddressActivity::class.java, 0, 0)
    }
    manager = LinearLayoutManager(this)
    manager?.orientation = LinearLayoutManager.VERTICAL
    dataListView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
    dataListView.layoutManager = manager
    dataListView.adapter = adapter
    
    adapter.setOnItemClick(object : BaseAdapter.OnItemClick{
      override fun onItemClick(view: View, position: Int) {
        // `position` indexes the adapter's list, and the chosen model is posted before the screen
        // closes.
        var model = adapter.dataList?.get(position)
        EventBus.getDefault().post(Event.OnBackAddressSelectItem(model))
        finish()
      }
    })
    
    getData()
  }
  
  private fun getData(){
    var bundle = intent.extras
    if (bundle != null) {
      var CellList = bundle!!.getSerializable(Constants.ADDRESS_LIST_KEY)
      isEditeInvoice = bundle.getString(Constants.IS_EDITE_INVOICE)
      invoiceID = bundle.getString(Constants.INVOICE_ID)
      cellList.clear()
      cellList = CellList as ArrayList<InvoiceSelectSendModel>
      adapter.setDataList(cellList)
      
      // The first visibility rule is the address count: fewer than two addresses leaves the add
      // icon visible.
      if (cellList.size>=2){
        filterImageView.visibility = View.GONE
      }else{
        filterImageView.visibility = View.VISIBLE
      }
      // Edit mode then overrides the count rule and hides the icon.
      if (isEditeInvoice == "yes"){
        filterImageView.visibility = View.GONE
      }
  
      // Client id and name are read after the list is set up. They are only used later, by the
      // buttons and by refreshes.
      clientID= bundle!!.getString(Constants.CLIENT_ID)
      clientName= bundle!!.getString(Constants.CLIENT_NAME)
    }
  }
  
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun refreshAddressListData(event : Event.refreshAddressListData){
    // The edit flag is copied into the view model before the request, so it is in place when the
    // reload runs.
    creatInvoiceViewModel.isEditeSendMessage = isEditeInvoice
    if (isEditeInvoice == "yes"){
      // In edit mode the reload is keyed by the first listed address's id, so the list must be
      // non-empty. Otherwise it is keyed by the client id.
      var model = adapter.dataList?.get(0)
      creatInvoiceViewModel.getInfomationAddressData(model?.id)
    }else{
      creatInvoiceViewModel.getInfomationAddressData(clientID)
    }
  }
  
  override fun getLayoutId(): Int {
    return R.layout.ch_invoice_address_list_activity
  }
}

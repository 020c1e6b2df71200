/*
 * Shows the send-to addresses of an invoice client: initView sets up the title bar and list, then
 * getData fills the adapter from the serialized list and the client id, invoice id and edit flag
 * passed in the intent extras. Tapping a row opens InvoiceEditeAddressDetailActivity with that
 * address and the same flag and invoice id. The delete button sends the ids of all checked rows to
 * CreatInvoiceViewModel in one request, whose outcome arrives through the AddView callbacks. A
 * refreshAddressListData event asks the view model to reload addresses, and the new list arrives
 * in refreshComplete.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceEditeAddressItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceEditeAddressListActivity : BaseActivity(),AddView,RefreshListView<Any> {
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }
    private val adapter by lazy { InvoiceEditeAddressItemAdapter(this) }
    var manager: LinearLayoutManager?=null
    var cellList= arrayListOf<InvoiceSelectSendModel>()
    var totalProductList= arrayListOf<InvoiceSelectSendModel>()
    var clientId: String?=""
    var isEditeInvoice: String?=""
    var invoiceID: String?=""


    /**
     * The safe cast means a null list, or any value that is not a MutableList, sets the adapter's
     * list to null.
     */
    override fun refreshComplete(list: MutableList<Any>?) {
        adapter.dataList=list as? MutableList<InvoiceSelectSendModel>
    }

    override fun refreshFail(t: String?) {

    }

    /**
     * After a successful change, other screens are told to reload their address lists, and then
     * this screen closes.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.refreshAddressListData())
        finish()
    }

    /**
     * On failure the message is shown in a dialog and the screen stays open, so the user can
     * retry.
     */
    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_address_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility=View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text="寄送信息"
        // Going back posts a refresh event for the information list before closing, so the
        // previous screen can reload.
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            EventBus.getDefault().post(Event.refreshInformationListData())
            finish()
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility=View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility=View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text="删除"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null,null,null,null);
        // Delete all checked addresses in one request
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // Gathers the ids of the rows whose isChecked flag is set, skipping null entries.
            var dataList=adapter.dataList
            var list= arrayListOf<String>()
            dataList?.forEach {
                if(it!=null&&it.isChecked)
                    list.add(it.id.toString())
            }
            creatInvoiceViewModel.clientid=clientId.toString()
            // The ids are sent as one comma-joined string, so ids 3 and 7 become "3,7".
            creatInvoiceViewModel.id = TextUtils.join(",", list)
            creatInvoiceViewModel.deleteAddressMsg()
        }
        // A vertical linear layout with divider lines between the address rows.
        manager= LinearLayoutManager(this)
        manager!!.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.dataListView).layoutManager=manager
        findViewById<RecyclerView>(R.id.dataListView).adapter=adapter
        adapter.setOnItemClick(object :BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                var dataList=adapter.dataList
                // When the adapter holds no list, a null address is put into the bundle for the
                // detail screen.
                var model=if(dataList==null) null else dataList.get(position)
                var bundle= Bundle()
                bundle.putSerializable(Constants.ADDRESS_LIST_KEY,model)
                bundle.putString(Constants.IS_EDITE_INVOICE,isEditeInvoice)
                bundle.putString(Constants.INVOICE_ID,invoiceID)
                // The two zeros are the enter and exit animation ids.
                ActivityUtils.startActivity(bundle,InvoiceEditeAddressDetailActivity::class.java,0,0)
            }
        })
        getData()
    }

    /**
     * Runs only when extras exist; the list passed under ADDRESS_LIST_KEY becomes both cellList
     * and the adapter's data.
     */
    private fun getData() {
        var extras = intent.extras
        if (extras != null) {
            var obj = extras!!.getSerializable(Constants.ADDRESS_LIST_KEY)
            clientId = extras.getString(Constants.CLIENT_ID)
            invoiceID = extras.getString(Constants.INVOICE_ID)
            isEditeInvoice = extras.getString(Constants.IS_EDITE_INVOICE)
            cellList.clear()
            cellList = obj as ArrayList<InvoiceSelectSendModel>
            adapter.dataList=cellList
        }
    }
    /**
     * Delivered on the main thread, so the view model can be used as it is by the click handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAddressListData(event: Event.refreshAddressListData){
        // Only the exact string "yes" selects edit mode; null or any other value falls through to
        // the client lookup.
        creatInvoiceViewModel.isEditeSendMessage = isEditeInvoice
        if(isEditeInvoice=="yes"){
            var dataList=adapter.dataList
            // In edit mode the lookup uses the id of the first listed address, so a first row with
            // id 12 requests with 12 instead of the client id.
            var model=if(dataList==null) null else dataList.get(0)
            creatInvoiceViewModel.getInfomationAddressData(model?.id)
        }else{
            creatInvoiceViewModel.getInfomationAddressData(clientId)
        }
    }

}

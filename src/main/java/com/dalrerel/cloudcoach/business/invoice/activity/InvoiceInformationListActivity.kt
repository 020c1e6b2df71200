/*
 * Shows one client's invoice information entries, lets the user pick one, and opens screens to add
 * or edit entries. initView sets up the title bar and list, then getData fills the adapter from
 * the launching intent's extras. It also stores the client ID, name and invoice type that later
 * navigation and reloads reuse. Tapping a row posts that entry on the EventBus and closes the
 * screen. EventBus events either reload data through the view model, which is handed this activity
 * and its refreshListComplete and refreshFail callbacks, or replace the adapter's list directly.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceSelectInformationItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceInformationListActivity : BaseActivity(),RefreshItemListView<InvoiceSelectInformationModel>{
    var manager:LinearLayoutManager? = null
    private val creatInvoiceViewModel by lazy {
        CreatInvoiceViewModel(this)
    }

    /**
     * Replaces and redraws the list, then hides the add button once two or more entries exist. For
     * example, 1 entry leaves it visible and 2 hide it. A null list throws at items!!.
     */
    override fun refreshListComplete(items: MutableList<InvoiceSelectInformationModel>?) {
        adapter.setDataList(items)
        adapter.notifyDataSetChanged()
        if(items!!.size>=2){
            findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        }else{
            findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        }
    }

    /**
     * A failed reload leaves the current list and button state unchanged.
     */
    override fun refreshFail(message: String?) {

    }
    /**
     * Its dataList is the single source for what the edit button forwards and what item clicks
     * return.
     */
    private val adapter by lazy {InvoiceSelectInformationItemAdapter(this)}
    var cellList :ArrayList<InvoiceSelectInformationModel> = arrayListOf()
    var totalInformationList :ArrayList<InvoiceSelectInformationModel> = arrayListOf()
    /**
     * These stay empty strings until getData runs; they become null if the extras lack the key,
     * since Bundle.getString returns null then.
     */
    var clientID :String? = ""
    var clientName :String? = ""
    var invoiceType :String? = ""
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text="发票信息"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).setImageResource(R.mipmap.ch_client_add)

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        val edit: Drawable? = resources.getDrawable(R.mipmap.ch_client_detail_edit)
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set to its natural size first.
        edit?.setBounds(0, 0, edit.getMinimumWidth(), edit.getMinimumHeight()) //设置边界
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(edit, null, null, null) //画在左边
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle().apply {
                // The cast is needed because putSerializable takes a Serializable, and List itself
                // is not one; the edit screen receives exactly what is shown now.
                putSerializable(Constants.INFORMATION_LIST_KEY, adapter.dataList as java.util.ArrayList<InvoiceSelectInformationModel>)
                putString(Constants.CLIENT_ID,clientID)
                putString(Constants.INVOICE_TYPE,invoiceType)
            }
            ActivityUtils.startActivity(bundle,InvoiceEditeInformationListActivity::class.java, 0, 0)
        }
        // The add screen gets the client identity and invoice type but not the current list.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle().apply {
                putString(Constants.CLIENT_ID,clientID)
                putString(Constants.CLIENT_NAME,clientName)
                putString(Constants.INVOICE_TYPE,invoiceType)
            }
            ActivityUtils.startActivity(bundle,InvoiceAddInformationListActivity::class.java, 0, 0)
        }
        manager = LinearLayoutManager(this)
        manager?.orientation =  LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.dataListView).addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.dataListView).layoutManager = this.manager
        findViewById<RecyclerView>(R.id.dataListView).adapter= adapter
        // The chosen entry is posted before finish so whichever screen listens receives it as this
        // one closes.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, pos: Int) {
                EventBus.getDefault().post(Event.OnBackInformationSelectItem(adapter?.dataList?.get(pos)))
                finish()
            }
        })
        // Runs after the adapter is attached, so the data it sets appears in the already
        // configured RecyclerView.
        getData()

    }

    private fun getData() {
        val dataBundle = this.intent.extras
        if (dataBundle != null) {
            val arrayList = dataBundle.getSerializable(Constants.INFORMATION_LIST_KEY)
            cellList.clear()
            // The non-null cast throws if the extras carry no list under INFORMATION_LIST_KEY.
            cellList = arrayList as ArrayList<InvoiceSelectInformationModel>
            adapter.setDataList(cellList as List<InvoiceSelectInformationModel?>?)
            // Same two-entry threshold as refreshListComplete, so the add button agrees on first
            // load and on reload.
            if(cellList.size>=2){
                findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
            }else{
                findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
            }
            clientID = dataBundle.getString(Constants.CLIENT_ID)
            clientName = dataBundle.getString(Constants.CLIENT_NAME)
            invoiceType = dataBundle.getString(Constants.INVOICE_TYPE)
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(event:Event.refreshInformationListData){
        // Reloads with the IDs captured in getData; the result comes back through
        // refreshListComplete or refreshFail.
        creatInvoiceViewModel.getInvoiceMsgData(clientID,invoiceType)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun InvoiceEditeOnBackInformationSelectItem(event:Event.InvoiceEditeOnBackInformationSelectItem){
        val list = event.list
        // Unlike refreshListComplete, this neither calls notifyDataSetChanged nor updates the add
        // button's visibility.
        adapter.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_information_list_activity
    }

}

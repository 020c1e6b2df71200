/*
 * Shows the invoice information entries handed in through the launching intent, opens one for
 * editing on tap, and deletes the checked entries through CreatInvoiceViewModel. initView sets up
 * the title bar and list and then calls getData, which fills the adapter and stores clientId and
 * invoiceType; those two values later go into the delete request, the reload request and the
 * detail screen's bundle. The activity passes itself to the view model and implements AddView and
 * RefreshItemListView, whose callbacks either close the screen or replace the adapter's rows.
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
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceEditeInformationItemAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.viewmodel.CreatInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceEditeInformationListActivity : BaseActivity(), AddView, RefreshItemListView<InvoiceSelectInformationModel> {
    var manager: LinearLayoutManager? = null
    /**
     * Created lazily with this activity as its argument, so nothing is built until the first
     * delete or reload request.
     */
    private val creatInvoiceViewModel: CreatInvoiceViewModel by lazy { CreatInvoiceViewModel(this) }
    private val adapter: InvoiceEditeInformationItemAdapter by lazy {
        InvoiceEditeInformationItemAdapter(this)
    }
    /**
     * Holds the list read from the intent extras; getData replaces it with the deserialized list
     * instead of filling it.
     */
    var cellList = ArrayList<InvoiceSelectInformationModel>()
    var totalProductList = ArrayList<InvoiceSelectInformationModel>()
    /**
     * Both start as empty strings and keep that value when the activity is launched without
     * extras, since getData only sets them when extras exist.
     */
    var clientId: String? = ""
    var invoiceType: String? = ""

    /**
     * Swaps in the whole received list and redraws every row rather than merging it with the
     * current rows.
     */
    override fun refreshListComplete(dataList: MutableList<InvoiceSelectInformationModel>) {
        adapter.dataList = dataList
        adapter.notifyDataSetChanged()
    }

    override fun refreshFail(error: String?) {
    }

    /**
     * After a successful delete it posts the same refresh event as the back button and closes the
     * screen.
     */
    override fun onAddSuccess(any: Any?) {
        EventBus.getDefault().post(Event.refreshInformationListData())
        finish()
    }

    /**
     * The screen stays open after a failed delete, so the user can retry with the same checked
     * rows.
     */
    override fun onAddFail(error: String?) {
        AppManager.showCommDialogMessage(this@InvoiceEditeInformationListActivity, error)
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_edite_information_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "发票信息"
        // Back posts the refresh event even when nothing was deleted, so subscribers of that event
        // are told to reload.
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            EventBus.getDefault().post(Event.refreshInformationListData())
            finish()
        }
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).text = "删除"
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // Collect the ids of the checked entries and delete them in one request
            val sidTemp = ArrayList<String>()
            // A null adapter list counts as size 0, so no ids are collected.
            val size = adapter.dataList?.size ?: 0
            for (index in 0 until size) {
                val task = adapter.dataList?.get(index)
                if (task?.isChecked == true) {
                    sidTemp.add(task.id.toString())
                }
            }
            creatInvoiceViewModel.clientid = clientId.toString()
            // The ids are joined into one comma-separated string; for example, checked rows with
            // ids 3 and 7 give "3,7".
            creatInvoiceViewModel.id = TextUtils.join(",", sidTemp)
            creatInvoiceViewModel.deleteInvoiceMsg()
        }


        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        val dataListView = findViewById<RecyclerView>(R.id.dataListView)
        dataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        dataListView.layoutManager = manager
        dataListView.adapter = adapter
        // A tap opens the detail screen with that row's model and the current invoice type, and no
        // result is awaited here.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val model = adapter?.dataList?.get(position)
                val bundle = Bundle()
                // putSerializable requires the model to implement Serializable, so any change to
                // that model must keep it serializable.
                bundle.putSerializable(Constants.INFORMATION_LIST_KEY, model)
                bundle.putString(Constants.INVOICE_TYPE, invoiceType)
                // The two zeros are the enter and exit animation arguments of this ActivityUtils
                // overload.
                ActivityUtils.startActivity(
                    bundle,
                    InvoiceEditeInformationDetailActivity::class.java,
                    0,
                    0
                )
            }
        })
        // Runs after the adapter is attached to the RecyclerView, so the rows from the extras go
        // straight into the visible list.
        getData()
    }

    /**
     * Runs on the main thread and asks the view model to fetch the list again using the clientId
     * and invoiceType read in getData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshInformationListData(refreshInformationListData: Event.refreshInformationListData) {
        creatInvoiceViewModel.getInvoiceMsgData(clientId, invoiceType)
    }

    /**
     * Without extras the adapter keeps its default list, and clientId and invoiceType stay empty.
     */
    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            val serializable = extras.getSerializable(Constants.INFORMATION_LIST_KEY)
            clientId = extras.getString(Constants.CLIENT_ID)
            invoiceType = extras.getString(Constants.INVOICE_TYPE)
            cellList.clear()
            cellList = serializable as java.util.ArrayList<InvoiceSelectInformationModel>
            adapter.dataList = cellList
        }
    }
}

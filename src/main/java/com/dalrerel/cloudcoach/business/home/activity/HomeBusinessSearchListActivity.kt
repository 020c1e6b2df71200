/*
 * Drives a search screen over four kinds of business records, each shown as its own list under a
 * grid of search conditions. initView binds each RecyclerView to its lazily built adapter and
 * click handler, then reads the record id and cancel flag from the launching intent. Every edit to
 * the search box hides the condition grid and shows the result lists. It then copies id, keyword
 * and cancel flag into the view model and asks it for results. The view model answers through the
 * LoadItemView and LoadTypeView callbacks: loadComplete rebuilds the four lists, loadTypeComplete
 * fills the condition grid, and loadFail marks the status view as failed.
 */
package com.dalrerel.cloudcoach.business.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessSearchContractListAdapter
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessSearchInvoiceListAdapter
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessSearchPaymentListAdapter
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessSearchTopAdapter
import com.dalrerel.cloudcoach.business.home.adapter.HomeBusinessSearchWriteoffListAdapter
import com.dalrerel.cloudcoach.business.home.model.HomeSearchListModel
import com.dalrerel.cloudcoach.business.home.model.HomeSearchTopModel
import com.dalrerel.cloudcoach.business.home.viewmodel.HomeBusinessViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadTypeView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

/**
 * Serves as both result listener types for the view model, which receives this activity when it is
 * built.
 */
class HomeBusinessSearchListActivity :
    BaseActivity(), LoadItemView<HomeSearchListModel>, LoadTypeView<HomeSearchTopModel> {



    /**
     * Created on first use; filled by loadTypeComplete and shown in a three-column grid.
     */
    private val topAdapter by lazy { HomeBusinessSearchTopAdapter(this) }

    /**
     * Each list adapter is bound to its RecyclerView in initView and later receives its backing
     * list from loadComplete.
     */
    internal val contractListAdapter by lazy { HomeBusinessSearchContractListAdapter(this) }
    internal val invoiceListAdapter by lazy { HomeBusinessSearchInvoiceListAdapter(this) }
    internal val paymentListAdapter by lazy { HomeBusinessSearchPaymentListAdapter(this) }
    internal val writeoffListAdapter by lazy { HomeBusinessSearchWriteoffListAdapter(this) }

    /**
     * Assigned in initView; each of these managers allows vertical scrolling.
     */
    var contractManager : LinearLayoutManager?=null
    var invoiceManager : LinearLayoutManager?=null
    var paymentManager : LinearLayoutManager?=null
    var writeoffManager : LinearLayoutManager?=null

    /**
     * Receives this activity, so its results come back through loadComplete, loadTypeComplete and
     * loadFail.
     */
    internal val viewModel by lazy {
        HomeBusinessViewModel(
            this
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_businesshome_search_list_activity
    }

    /**
     * loadTypeComplete appends to this list and nothing here clears it, so a second call adds its
     * entries after those already shown.
     */
    private var topSearchArray = ArrayList<HomeSearchTopModel.ListEntity>()     // 检索的条件

    /**
     * Set first from the intent extra in getData, then replaced by the value from
     * loadTypeComplete; every search sends it.
     */
    var iscancel = ""

    /**
     * Backing lists for the four adapters; each is cleared and refilled on every result, so the
     * adapters keep receiving the same instances.
     */
    var contractList = ArrayList<HomeSearchListModel.CONTRACTDTO>()
    var invoicetList = ArrayList<HomeSearchListModel.INVOICEDTO>()
    var paymentList = ArrayList<HomeSearchListModel.PAYMENTDTO>()
    var writeoffList = ArrayList<HomeSearchListModel.CANCELDTO>()


    /**
     * Left empty; initView calls it before reading the intent.
     */
    override fun startLoad() {

    }

    override fun loadComplete(t: HomeSearchListModel?) {

        // The status view is marked successful first, so it leaves the loading state even when all
        // four groups come back empty.
        findViewById<StatusView>(R.id.lowStatusView).onSuccess()

        // A header placeholder goes first only when the group has entries: three contracts give
        // four rows with the header at position 0, while a null or empty group leaves the list
        // empty.
        contractList.clear()
        // 先加一个标题
        if(t?.contract!=null&&t.contract!!.size!=0){
            var listModel = HomeSearchListModel.CONTRACTDTO()
            listModel.header = true
            contractList.add(listModel)
        }
        // Response rows follow the header, so response item n sits at adapter position n+1.
        t?.contract?.forEach {
            contractList.add(it)
        }
        contractListAdapter.setDataList(contractList)




        // Invoices, payments and cancels below follow the same header-then-rows pattern.
        invoicetList.clear()
        // 先加一个标题
        if(t?.invoice!=null&&t.invoice!!.size!=0){
            var listModel = HomeSearchListModel.INVOICEDTO()
            listModel.header = true
            invoicetList.add(listModel)
        }
        t?.invoice?.forEach {
            invoicetList.add(it)
        }
        invoiceListAdapter.setDataList(invoicetList)




        paymentList.clear()
        // 先加一个标题
        if(t?.payment!=null&&t.payment!!.size!=0){
            var listModel = HomeSearchListModel.PAYMENTDTO()
            listModel.header = true
            paymentList.add(listModel)
        }
        t?.payment?.forEach {
            paymentList.add(it)
        }
        paymentListAdapter.setDataList(paymentList)


        writeoffList.clear()
        // 先加一个标题
        if(t?.cancel!=null&&t.cancel!!.size!=0){
            // The cancel group feeds the write-off list.
            var listModel = HomeSearchListModel.CANCELDTO()
            listModel.header = true
            writeoffList.add(listModel)
        }
        t?.cancel?.forEach {
            writeoffList.add(it)
        }
        writeoffListAdapter.setDataList(writeoffList)


    }

    override fun loadTypeComplete(t: HomeSearchTopModel?) {
        //检索条
        iscancel = t?.iscancel.toString()

        // New entries are appended to the existing ones, and then the whole list goes to the grid
        // adapter.
        t?.search?.forEach {
            topSearchArray.add(it)
        }
        topAdapter.setDataList(topSearchArray)

    }

    override fun loadFail(t: String?) {

        // Only the status view changes; the result lists keep whatever the last success put in
        // them.
        findViewById<StatusView>(R.id.lowStatusView).onFail()
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<NormalTextView>(R.id.titleBar).text = "搜索"

        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.GONE




        //检索条件
        findViewById<RecyclerView>(R.id.topListView).layoutManager =
            object :GridLayoutManager(this, 3) {
                // The condition grid does not scroll vertically on its own.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        findViewById<RecyclerView>(R.id.topListView).adapter = topAdapter
        // The handler is empty, so tapping a condition does nothing.
        topAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {

            }
        })



        //合同
        contractManager = object :LinearLayoutManager(this) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }

        findViewById<RecyclerView>(R.id.contractDataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.contractDataListView).layoutManager = contractManager
        findViewById<RecyclerView>(R.id.contractDataListView).adapter = contractListAdapter
        contractListAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position counts the header row, so a tap on the header passes the
                // placeholder's id.
                AppManager.gotoContractDetail(contractListAdapter?.dataList?.get(position)?.id)
            }
        })



        //发票
        invoiceManager = object :LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        findViewById<RecyclerView>(R.id.invoiceDataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.invoiceDataListView).layoutManager = invoiceManager
        findViewById<RecyclerView>(R.id.invoiceDataListView).adapter = invoiceListAdapter
        invoiceListAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The same position rule applies here and in the payment and write-off handlers
                // below.
                AppManager.gotoInvoiceDetail(invoiceListAdapter?.dataList?.get(position)?.id)
            }
        })




        //回款
        paymentManager = object :LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        findViewById<RecyclerView>(R.id.paymentDataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.paymentDataListView).layoutManager = paymentManager
        findViewById<RecyclerView>(R.id.paymentDataListView).adapter = paymentListAdapter
        paymentListAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                AppManager.gotoPaymentDetail(paymentListAdapter?.dataList?.get(position)?.id)
            }
        })



        //核销
        writeoffManager = object :LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        findViewById<RecyclerView>(R.id.writeoffDataListView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.writeoffDataListView).layoutManager = writeoffManager
        findViewById<RecyclerView>(R.id.writeoffDataListView).adapter = writeoffListAdapter
        writeoffListAdapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                AppManager.gotoWriteoffDetail(writeoffListAdapter?.dataList?.get(position)?.id)
            }
        })




        // 获取关键字
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            // Runs after every change, including the clear done by the delete button, so each
            // keystroke starts a new search.
            override fun afterTextChanged(s: Editable?) {
                // The delete button is visible only while the box holds text.
                if(!TextUtils.isEmpty(s.toString())){
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }

                // Once the text changes, the condition grid and its container are hidden and the
                // result lists take their place. Nothing in this file shows the grid again, even
                // when the text is emptied.
                findViewById<RecyclerView>(R.id.topListView).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.topsearchView).visibility = View.GONE
                findViewById<StatusView>(R.id.lowStatusView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.contractDataListView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.invoiceDataListView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.paymentDataListView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.writeoffDataListView).visibility = View.VISIBLE

                // id comes from getData; if the intent lacked the extra, it holds the text "null".
                viewModel?.searchid = id.toString()
                viewModel?.keyword = s.toString()
                viewModel?.iscancel = iscancel.toString()
                // The status view enters its loading state before the request; loadComplete or
                // loadFail ends it.
                findViewById<StatusView>(R.id.lowStatusView).onLoad()
                viewModel.getSearchList()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })




        // Clearing the text fires afterTextChanged, which hides this button and runs a search with
        // an empty keyword.
        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            findViewById<EditText>(R.id.editSearch).setText("")
        }




        //读取数据
        startLoad()
        // Runs at the end of initView, after the listeners are attached, so id and iscancel are
        // filled in during setup.
        getData()
    }

    /**
     * Filled from the PAYMENT_ID extra and sent as the view model's searchid.
     */
    var id = ""
    var iscancle = ""

    private fun getData(){
        val bundle: Bundle? = intent.extras
        // Calling toString on a missing extra gives the text "null", not an empty string.
        id = bundle?.getString(Constants.PAYMENT_ID).toString()
        // Read from the ISCANCLE extra; loadTypeComplete may overwrite it later.
        iscancel = bundle?.getString(Constants.ISCANCLE).toString()
    }
}

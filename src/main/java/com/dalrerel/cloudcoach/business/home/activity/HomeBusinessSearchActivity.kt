/*
 * Runs a search screen over four kinds of business records: contracts, invoices, payments and
 * write-offs. On start it asks the view model for a search index, and loadTypeComplete fills a
 * three-column grid whose taps open HomeBusinessSearchListActivity. Every text change in
 * editSearch hides that grid, shows the four result lists and asks the view model for a keyword
 * search. loadComplete then rebuilds each list with a header row in front. The activity hands
 * itself to HomeBusinessViewModel and implements the load callbacks, and the iscancel value from
 * the index result is used by grid taps and by later searches.
 */
package com.dalrerel.cloudcoach.business.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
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
import kotlinx.android.synthetic.main.ch_businesshome_search_list_activity.*

class HomeBusinessSearchActivity : BaseActivity(), LoadItemView<HomeSearchListModel>,
    LoadTypeView<HomeSearchTopModel> {


    // Adapters and the view model are lazy, so each is built on first use in initView and then
    // kept for the activity's life. The same instance receives every later dataList assignment.
    internal val topAdapter by lazy {
        HomeBusinessSearchTopAdapter(this)
    }
    internal  val contractListAdapter by lazy {
        HomeBusinessSearchContractListAdapter(this)
    }
    internal val invoiceListAdapter by lazy {
        HomeBusinessSearchInvoiceListAdapter(this)
    }
    internal val paymentListAdapter by lazy {
        HomeBusinessSearchPaymentListAdapter(this)
    }
    internal val writeoffListAdapter by lazy {
        HomeBusinessSearchWriteoffListAdapter(this)
    }
    override fun getLayoutId(): Int {

        return R.layout.ch_businesshome_search_list_activity
    }

    internal val viewModel by lazy {
        HomeBusinessViewModel(this)
    }
    // Each manager is assigned once in initView and set on its list; the fields stay null until
    // then.
    var contractManager: LinearLayoutManager? = null
    var invoiceManager: LinearLayoutManager? = null
    var paymentManager: LinearLayoutManager? = null
    var writeoffManager: LinearLayoutManager? = null
    // Grid entries from the search index; loadTypeComplete only appends to this list and nothing
    // here clears it.
    private var topSearchArray = ArrayList<HomeSearchTopModel.ListEntity>()
    // Wires the title bar, the grid, the four result lists and the search box, then calls
    // startLoad as the last step, so every adapter and listener is set before the index is
    // requested.
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "搜索"
        filterImageView.visibility = View.GONE

        topListView.let {
            // Three columns with vertical scrolling turned off, so the grid never scrolls by
            // itself.
            it.layoutManager = object : GridLayoutManager(this, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            it.adapter = topAdapter.apply {
                setOnItemClick(object : BaseAdapter.OnItemClick {
                    override fun onItemClick(view: View, position: Int) {
                        val itemModel = dataList?.get(position)
                        val bundle = Bundle()
                        // If the item or its id is null, toString gives the text "null" rather
                        // than failing, and the next screen receives that text.
                        bundle.putString(Constants.PAYMENT_ID, itemModel?.id.toString())
                        // iscancel is whatever loadTypeComplete last stored, or the empty string
                        // if no index result has arrived yet.
                        bundle.putString(Constants.ISCANCLE, iscancel)
                        ActivityUtils.startActivity(bundle, HomeBusinessSearchListActivity::class.java, 0, 0)
                    }

                })
            }
        }
        // Like the grid, each result list has vertical scrolling turned off. The four lists share
        // the same setup and differ only in adapter and detail screen.
        contractManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        contractDataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        contractDataListView.let {
            it.layoutManager = contractManager
            it.adapter = contractListAdapter.apply {
                setOnItemClick(object : BaseAdapter.OnItemClick {
                    override fun onItemClick(view: View, position: Int) {
                        // Position 0 is the header row that loadComplete inserts whenever the
                        // section has results, so if the adapter lets that row be tapped, the
                        // placeholder's id is passed on.
                        val itemModel = dataList?.get(position)
                        AppManager.gotoContractDetail(itemModel?.id)
                    }

                })
            }
        }
        invoiceManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        invoiceDataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        invoiceDataListView.let {
            it.layoutManager = invoiceManager
            it.adapter = invoiceListAdapter.apply {
                setOnItemClick(object : BaseAdapter.OnItemClick {
                    override fun onItemClick(view: View, position: Int) {
                        val itemModel = dataList?.get(position)
                        AppManager.gotoInvoiceDetail(itemModel?.id)
                    }

                })
            }
        }
        paymentManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        paymentDataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        paymentDataListView.let {
            it.layoutManager = paymentManager
            it.adapter = paymentListAdapter.apply {
                setOnItemClick(object : BaseAdapter.OnItemClick {
                    override fun onItemClick(view: View, position: Int) {
                        val itemModel = dataList?.get(position)
                        AppManager.gotoPaymentDetail(itemModel?.id)
                    }

                })
            }
        }
        writeoffManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        writeoffDataListView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        writeoffDataListView.let {
            it.layoutManager = writeoffManager
            it.adapter = writeoffListAdapter.apply {
                setOnItemClick(object : BaseAdapter.OnItemClick {
                    override fun onItemClick(view: View, position: Int) {
                        val itemModel = dataList?.get(position)
                        AppManager.gotoWriteoffDetail(itemModel?.id)
                    }
                }
                )
            }
        }

        // Every edit runs a new search, including the edit made when deleteButton clears the text.
        // Clearing therefore searches with an empty keyword, and the grid stays hidden.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                // Once the text changes, the index grid and its heading are hidden and the result
                // lists take their place; nothing in this listener shows the grid again.
                topListView.visibility = View.GONE
                topsearchView.visibility = View.GONE
                lowStatusView.visibility = View.VISIBLE
                contractDataListView.visibility = View.VISIBLE
                invoiceDataListView.visibility = View.VISIBLE
                paymentDataListView.visibility = View.VISIBLE
                writeoffDataListView.visibility = View.VISIBLE
                // searchid is reset so the request goes by keyword alone. The keyword and iscancel
                // are set before getSearchList is called.
                viewModel.searchid = ""
                viewModel.keyword =s.toString()
                viewModel.iscancel = iscancel
                // Shows the loading state; loadComplete switches it to success and loadFail to
                // failure.
                lowStatusView.onLoad()
                viewModel.getSearchList()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        deleteButton.setOnClickListener(View.OnClickListener {
            editSearch.setText("")
        })
        // The index is requested once here; startLoad only forwards to getSearchIndex.
        startLoad()
    }

    override fun startLoad() {
        viewModel.getSearchIndex()
    }

    // Starts empty and is replaced by loadTypeComplete; searches started before that send the
    // empty string.
    internal var iscancel = ""
    // Rebuilds all four sections from one result in the same way: clear the backing list, add a
    // header if the section has items, append the items, then hand the list to the adapter. A null
    // result or a null section leaves that section empty.
    override fun loadComplete(t: HomeSearchListModel?) {
        lowStatusView.onSuccess()
        contractList.clear()
        // Each section starts with a header row when it has results
        val isEmptyContract = t != null && t.contract != null && t.contract!!.size == 0
        if (!isEmptyContract && t?.contract != null) {
            var model: HomeSearchListModel.CONTRACTDTO

            model = HomeSearchListModel.CONTRACTDTO()
            model.setHeader(true)
            contractList.add(model)

        }
        if (t != null) {
            if (t.contract != null){
            for (i in t.contract!!) {
                contractList.add(i)
            }
            }
        }
        // The same ArrayList is assigned on every call, after being cleared and refilled above.
        contractListAdapter.dataList = contractList


        invoicetList.clear()
        val isEmptyInvoice = t != null && t.invoice != null && t.invoice!!.size == 0
        if (!isEmptyInvoice && t?.invoice != null) {
            var model: HomeSearchListModel.INVOICEDTO
            model = HomeSearchListModel.INVOICEDTO()
            model.setHeader(true)
            invoicetList.add(model)

        }
        if (t != null) {
            if (t.invoice != null){
                for (i in t.invoice!!) {
                    invoicetList.add(i)
                }
            }
        }
        invoiceListAdapter.dataList = invoicetList


        paymentList.clear()
        val isEmptyPayment = t != null && t.payment != null && t.payment!!.size == 0
        if (!isEmptyPayment && t?.payment != null) {
            var model: HomeSearchListModel.PAYMENTDTO
            model = HomeSearchListModel.PAYMENTDTO()
            model.setHeader(true);
            paymentList.add(model)


        }
        if (t != null) {
            if (t.payment != null){
                for (i in t.payment!!) {

                    paymentList.add(i)
                }
            }
        }
        paymentListAdapter.dataList = paymentList

        writeoffList.clear()
        val isEmptyCancel = t != null && t.cancel != null && t.cancel!!.size == 0
        if (!isEmptyCancel && t?.cancel != null) {
            var model: HomeSearchListModel.CANCELDTO
            model = HomeSearchListModel.CANCELDTO()
            model.setHeader(true)
            writeoffList.add(model)

        }
        if (t != null) {
            if (t.cancel != null){
                for (i in t.cancel!!) {
                    writeoffList.add(i)
                }
            }
        }
        writeoffListAdapter.dataList = writeoffList

    }

    // Backing lists for the four sections, reused across searches; loadComplete clears each one
    // before refilling it.
    var contractList: ArrayList<HomeSearchListModel.CONTRACTDTO> = ArrayList()
    var invoicetList: ArrayList<HomeSearchListModel.INVOICEDTO> = ArrayList()
    var paymentList: ArrayList<HomeSearchListModel.PAYMENTDTO> = ArrayList()
    var writeoffList: ArrayList<HomeSearchListModel.CANCELDTO> = ArrayList()


    override fun loadTypeComplete(t: HomeSearchTopModel?) {
        // If t or its iscancel is null, toString gives the text "null", which is then sent with
        // grid taps and searches.
        iscancel = t?.iscancel.toString()
        // Appends without clearing, so a second index result adds its entries after those of the
        // first.
        if (t != null) {
            if (t.search != null){
                for (i in t.search!!) {
                    topSearchArray.add(i)
                }

            }
        }
        // Assigned even when t is null, which leaves the grid with whatever entries were appended
        // before.
        topAdapter.dataList = topSearchArray

    }

    // Only the loading view shows the failure; the lists and the grid keep their current rows.
    override fun loadFail(t: String?) {
        lowStatusView.onFail()
    }
}

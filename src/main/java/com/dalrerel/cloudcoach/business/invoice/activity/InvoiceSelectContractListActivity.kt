/*
 * Shows a searchable, paged list of contracts and closes once the user taps one, posting that
 * entry on EventBus for whichever screen is listening. Text typed in the search box and the client
 * id chosen on the filter screen are written into the view model, and each change restarts loading
 * from the first page. Pull-to-refresh and load-more call the same first-page and next-page
 * methods. The view model reports back through the PageView callbacks, which fill or extend the
 * adapter and stop the refresh and load-more animations. The filter map passes both ways between
 * this screen and the filter screen, so earlier choices are shown again when the filter screen
 * reopens.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectCloseStateModel
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity
import com.dalrerel.cloudcoach.business.invoice.adapter.InvoiceSelectContractAdapter
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectContractEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceSelectContractViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

class InvoiceSelectContractListActivity : BaseActivity(), PageView<Any> {

    /**
     * Built with this activity as its PageView, so its results come back through
     * onFirstPageSuccess, onNextPageSuccess and onFail.
     */
    private val viewModel: InvoiceSelectContractViewModel by lazy {
        InvoiceSelectContractViewModel(this)
    }

    private val adapter: InvoiceSelectContractAdapter by lazy {
        InvoiceSelectContractAdapter(this)
    }

    var manager: LinearLayoutManager? = null
    /**
     * Holds the filter map last returned by the filter screen; only its "clientid" entry is read
     * here, and the whole map is sent back each time the filter screen opens.
     */
    private var searchList = HashMap<String, Any>()
    var statusPosition = 0
    var stageModelList = ArrayList<ContractProjectCloseStateModel>()
    var itemModel: ContractSelectProjectEntity.ListEntity? = null
    var productBeanList = ArrayList<ProductBean>()
    var projectID: String? = null

    companion object {
        /**
         * Request code for the filter screen, checked in onActivityResult.
         */
        const val INVOICE_FILTER: Int = 1
    }

    override fun getLayoutId(): Int = R.layout.ch_invoice_select_contract_list_activity

    override fun loadDepartSuccess(t: MutableList<Any>?) {

    }

    override fun onLoadFail(t: String?) {

    }


    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text =
            "合同列表"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE

        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            // Passes the current filter map so the filter screen starts from the earlier choices.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this@InvoiceSelectContractListActivity, InvoiceSelectContractFilterActivity::class.java)
            startActivityForResult(intent, INVOICE_FILTER)
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            // Every edit stores the new search text and reloads from the first page, so each
            // keystroke sends a request; an empty text hides the clear button.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                viewModel.searchstr = s.toString()
                viewModel.firstPage()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<ImageView>(R.id.deleteButton).let {
            it.setOnClickListener {
                // Setting empty text fires the watcher above, which hides this button and reloads
                // the list without a search term.
                findViewById<EditText>(R.id.editSearch).setText("")
            }
        }
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.dataListView).let {
            it.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
            it.layoutManager = manager
            it.adapter = adapter
        }

        // Set before the autoRefresh call at the end of this method, so the first request already
        // carries this status.
        viewModel.status = "select_contract"

        findViewById<SmartRefreshLayout>(R.id.refreshView).let {
            it.setOnRefreshListener {
                viewModel.firstPage()
            }
            it.setOnLoadMoreListener {
                viewModel.nextPage()
            }
        }

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Reads the tapped row from the adapter's current list and posts it wrapped in an
                // event, then finishes so the caller receives the selection.
                val bean = adapter.dataList?.get(position)
                EventBus.getDefault().post(
                    bean?.let {
                        Event.OnCreatInvoiceSelectContractItem(it)
                    }
                )
                finish()
            }

        })

        // Triggers the refresh listener, which calls firstPage, so the first load follows the same
        // path as pull-to-refresh; it comes last so the listeners and adapter are already in
        // place.
        findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
    }

    override fun onNextPageSuccess(t: MutableList<Any>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (t != null) {
            // Appends the next page to the rows already shown instead of replacing them.
            adapter.dataList?.addAll(t as MutableList<InvoiceSelectContractEntity.ListEntity>)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(t: MutableList<Any>?) {

    }

    override fun onFirstPageSuccess(t: MutableList<Any>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        // Also ends any pending load-more, because a new first page resets paging.
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (!t.isNullOrEmpty()) {
            // When isFirst is true the rows replace the list; otherwise they are appended. An
            // empty result shows the empty state only when isFirst is true, and the list is left
            // unchanged otherwise.
            if (viewModel.isFirst) {
                adapter.setDataList(t as MutableList<InvoiceSelectContractEntity.ListEntity>)
            } else {
                adapter.dataList?.addAll(t as MutableList<InvoiceSelectContractEntity.ListEntity>)
                adapter.notifyDataSetChanged()
            }
            findViewById<StatusView?>(R.id.statusView)?.onSuccess()
        } else if (viewModel.isFirst) {
            findViewById<StatusView?>(R.id.statusView)?.onEmpty()
        }
    }

    override fun onFail(t: String?) {
        // Both animations are stopped with false because the failure may come from either a
        // refresh or a load-more.
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        ToastUtil.showShortToast(t)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed filter screen leaves the current filter and list unchanged.
        if (resultCode != Activity.RESULT_OK) { //是返回键或者返回码错误
            return
        }
        if (requestCode == INVOICE_FILTER) {
            val extra = data?.extras?.get(Constants.FILTER_DATA_KEY)
            if (extra != null) {
                // Replaces the whole stored filter map with the one returned, so keys the filter
                // screen leaves out are dropped.
                searchList = extra as java.util.HashMap<String, Any>
                // If the map has entries, clientid takes the "clientid" value as text, or "" when
                // that key is absent; for example {"clientid": 12} gives "12". An empty map clears
                // it.
                var clientId = searchList["clientid"] ?: ""
                if (searchList.size!=0){
                    viewModel.clientid = clientId.toString()
                }else{
                    viewModel.clientid = ""
                }
                viewModel.firstPage()
            }
        }
        // 默认就留在界面
    }

    /**
     * Parses a "yyyy-MM-dd" string with the device's default time zone and returns epoch time as a
     * string; if parsing fails, the current time is used instead.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A millisecond count longer than 10 digits is divided by 1000 into seconds; for example,
        // a 13-digit count becomes a 10-digit value. Shorter counts are returned unchanged.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }

}

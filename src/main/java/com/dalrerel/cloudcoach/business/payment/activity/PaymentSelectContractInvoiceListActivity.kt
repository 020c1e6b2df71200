/*
 * Shows a paged, searchable list of invoices and hands the tapped invoice back over the event bus
 * before closing. Loading is delegated to PaymentSelectInvoiceViewModel, which reports back
 * through the PageView callbacks below. Typing in the search box, pull-to-refresh and a returned
 * filter each reload through firstPage, and the search text and filter are set on the view model
 * before that call. The filter map goes to PaymentSelectInvoiceFilterActivity and comes back, so
 * that screen can show the previous choice.
 */
package com.dalrerel.cloudcoach.business.payment.activity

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
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDataEntity
import com.dalrerel.cloudcoach.business.payment.adapter.PaymentSelectInvoiceAdapter
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentSelectInvoiceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * 选择发票列表
 */
class PaymentSelectContractInvoiceListActivity : BaseActivity(), PageView<InvoiceDataEntity.ListEntity> {

    companion object{
        /**
         * Request code for the filter screen; onActivityResult matches it to recognise the filter
         * result.
         */
        const val INVOICE_FILTER = 1// 筛选
    }
     var statusPosition:Int =0
    var stageModelList : ArrayList<ContractProjectCloseStateModel> = ArrayList()
    var projectID:String?=null
    var itemModel: ContractSelectProjectEntity.ListEntity ? = null
    var manager: LinearLayoutManager?=null
    /**
     * Created lazily with this activity as its PageView, so the view model's results land in the
     * success and failure callbacks below.
     */
    private val viewModel: PaymentSelectInvoiceViewModel by lazy{
         PaymentSelectInvoiceViewModel(this)
    }
    private val adapter: PaymentSelectInvoiceAdapter by lazy {
         PaymentSelectInvoiceAdapter(this)
    }
    /**
     * Last map returned by the filter screen, kept whole with clientid_name so it can prefill that
     * screen again, while only clientid reaches the request.
     */
    private var searchList= HashMap<String, Any>()
     var productBeanList: ArrayList<ProductBean> =  ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.ch_payment_select_invoice_list_activity
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "发票列表"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        // Sends the current filter map to the filter screen; the answer comes back in
        // onActivityResult under INVOICE_FILTER.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this@PaymentSelectContractInvoiceListActivity, PaymentSelectInvoiceFilterActivity::class.java)
            startActivityForResult(intent, INVOICE_FILTER)
        }

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, so each keystroke restarts paging from the first page with
            // the new search text; the clear button shows only while there is text.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                }
                viewModel.searchstr = s.toString()
                viewModel.firstPage()
            }
        })
        // Clearing the text goes through afterTextChanged, which hides this button and reloads the
        // list without search text.
        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            findViewById<EditText>(R.id.editSearch).setText("")
        }

        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
//适配器
        findViewById<RecyclerView>(R.id.dataListView)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.dataListView).layoutManager = manager
        findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            viewModel.firstPage()
        }
        //上拉加载
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            viewModel.nextPage()
        }

        //item项点击
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the rows currently held in the adapter's dataList.
                val item =   adapter.dataList?.get(position)//获取选项的数据类，然后直接返回去就行了
                //发送所选发票
                EventBus.getDefault().post(item?.let { Event.OnCreatPaymentSelectInvoiceItem(it) })
                finish()
            }
        })
        //开启自动刷新
        findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
    }


    override fun loadDepartSuccess(t: List<InvoiceDataEntity.ListEntity>?) {

    }

    /**
     * Both the refresh and the load-more indicators are stopped in a failed state, since this one
     * callback serves either kind of request.
     */
    override fun onFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        ToastUtil.showShortToast(t)
    }

    override fun onLoadFail(t: String?) {

    }

    /**
     * The view model's isFirst flag chooses between replacing the rows with this page and
     * appending the page to the rows already shown.
     */
    override fun onFirstPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (!t.isNullOrEmpty()) {
            if (viewModel.isFirst) {
                adapter.setDataList(t)
            } else {
                t?.let { adapter.dataList?.addAll(it) }
                adapter.notifyDataSetChanged()
            }
            findViewById<StatusView>(R.id.statusView)?.onSuccess()
        } else {
            // The empty state is shown and the list cleared only when the first page comes back
            // empty. A later empty page leaves the status view and the loaded rows unchanged.
            if (viewModel.isFirst) {
                findViewById<StatusView>(R.id.statusView)?.onEmpty()
                adapter.setDataList(t)
            }
        }
    }

    override fun onUpPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {

    }

    /**
     * Appends the page and stops only the load-more indicator; a null page leaves the rows as they
     * were.
     */
    override fun onNextPageSuccess(t: List<InvoiceDataEntity.ListEntity>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        t?.let { adapter.dataList?.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; leaving the filter screen by its back button returns no
        // result, so the current filter stays.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    INVOICE_FILTER -> {//发票筛选
                        val s  =  data?.extras?.get(Constants.FILTER_DATA_KEY)
                        if (s!=null){
                            searchList = s as HashMap<String, Any>
                            //填入请求参数，刷新
                            val clientid = searchList.get("clientid")?:""
                            val filterModle= HashMap<String, Any>()
                            filterModle["clientid"] = clientid.toString()
                            val filterJson = JSONExtension.toJSONString(filterModle)
                            viewModel.filter = filterJson
                            // The filter is set before firstPage so the reload already uses it.
                            viewModel.firstPage()
                        }
                    }
                }
            }
        }
    }

}

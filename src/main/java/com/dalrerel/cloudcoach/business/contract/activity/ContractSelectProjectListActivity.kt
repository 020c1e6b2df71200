/*
 * Lets the user pick a project for a contract from a paged, searchable, filterable list, and posts
 * the pick over EventBus before closing. The view model does the loading and reports back through
 * the page, list, audit and refresh callbacks this activity implements. Every search, filter or
 * refresh change is written into view model fields and then followed by firstPage or nextPage. A
 * tapped project whose status is "0" is not returned directly; a dialog offers to open its detail
 * screen instead. Stage and date pickers collect close parameters on the view model before
 * getDoProject runs, and a product-list callback forwards converted products to the product
 * selection screen.
 */
package com.dalrerel.cloudcoach.business.contract.activity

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
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.adapter.ContractSelectProjectAdapter
import com.dalrerel.cloudcoach.business.contract.model.ContractProductListModel
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectCloseStateModel
import com.dalrerel.cloudcoach.business.contract.model.ContractSelectProjectEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractSelectProjectViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectSelectProductActivity
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The four interfaces are all implemented with Any? element types, so each callback casts its list
 * to the concrete model it expects.
 */
class ContractSelectProjectListActivity : BaseActivity(), PageView<Any?>,
    LoadListView<Any?>, LoadAuditView, RefreshListView<Any?> {
    /**
     * Row tapped most recently; kept so loadAuditComplete can post the same item the direct click
     * path would have posted.
     */
    var itemModel: ContractSelectProjectEntity.ListEntity? = null
    private val viewModel: ContractSelectProjectViewModel by lazy {
        ContractSelectProjectViewModel(this)
    }
    private val adapter: ContractSelectProjectAdapter by lazy {
        ContractSelectProjectAdapter(this)
    }
    var manager: LinearLayoutManager? = null

    /**
     * 筛选条件的临时存储
     */
    private var searchList: HashMap<String, Any> = HashMap()
    var statusPosition = 0
    /**
     * Set from the tapped row's proid and used as the project id for detail navigation, the close
     * request and the product screen extras.
     */
    var projectID: String? = null
    /**
     * Filled by loadComplete from the close-state request started in loadData; each entry supplies
     * a key and a title for the stage dialog.
     */
    var stageModelList: ArrayList<ContractProjectCloseStateModel> =
        ArrayList<ContractProjectCloseStateModel>()

    //商品返回二级页面使用
    var productBeanList: ArrayList<ProductBean> = ArrayList<ProductBean>()
    /**
     * Read in getData from the launching intent; only the literal "yes" switches the view model
     * status to "payment_project".
     */
    var isCreatProjectPayment: String? = "" //是否是从创建回款跳转的入口
    /**
     * When both flags are "yes", this one wins wherever status is set, because its check always
     * runs after the payment check.
     */
    var isCreatProjectInvoice: String? = "" //是否是从创建发票跳转的入口

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_select_project_list_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "项目列表"
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        // Passes the current filter map as a serializable extra to the filter screen; its result
        // returns through onActivityResult under CONTRACT_FILTER.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener(
            View.OnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(
                    Constants.FILTER_DATA_KEY,
                    this@ContractSelectProjectListActivity.searchList
                )
                val it = Intent()
                it.putExtras(bundle)
                it.setClass(
                    this@ContractSelectProjectListActivity,
                    ContractSelectProjectFilterActivity::class.java
                )
                this@ContractSelectProjectListActivity.startActivityForResult(
                    it,
                    ContractSelectProjectListActivity.CONTRACT_FILTER
                )
            })
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every change, including clearing: it shows or hides the clear button and
            // restarts paging from the first page with the new text, with no delay between
            // keystrokes.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
                }
                viewModel.searchstr = s.toString()
                viewModel.firstPage()
            }
        })
        // Clearing the text goes through the watcher above, which hides this button and reloads
        // without a search string.
        findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            this@ContractSelectProjectListActivity.findViewById<EditText>(R.id.editSearch).setText(
                ""
            )
        }
        manager = LinearLayoutManager(this)
        manager?.orientation = LinearLayoutManager.VERTICAL
        this@ContractSelectProjectListActivity.findViewById<RecyclerView>(R.id.dataListView)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        this@ContractSelectProjectListActivity.findViewById<RecyclerView>(R.id.dataListView)
            .layoutManager = manager
        this.findViewById<RecyclerView>(R.id.dataListView).adapter = adapter
        // Status is reapplied before each refresh and each load-more so the entry mode's status is
        // set on the view model for every page request.
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            if (isCreatProjectPayment == "yes") {
                viewModel.status = "payment_project"
            }
            if (isCreatProjectInvoice == "yes") {
                viewModel.status = "invoice_project"
            }
            viewModel.firstPage()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnLoadMoreListener {
            if (isCreatProjectPayment == "yes") {
                viewModel.status = "payment_project"
            }
            if (isCreatProjectInvoice == "yes") {
                viewModel.status = "invoice_project"
            }
            viewModel.nextPage()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val mItemModel = adapter?.dataList?.get(position)
                // 【进度状态为未赢单】的项目首先跳转到“项目详情-基础信息-列表项目进行结项”页面，如果进度状态不是“未赢单”则再回到合同页面
                itemModel = mItemModel
                projectID = mItemModel?.proid.toString()
                // Status "0" rows are held back: the positive button opens the project detail
                // screen with projectID, and the negative button has no handler here, so the list
                // stays open.
                if (mItemModel?.status == "0") {
                    val builder = MaterialDialog.Builder(this@ContractSelectProjectListActivity)
                        .title("提示信息")
                        .content("未赢单的项目不能创建合同，当前项目并未赢单，是否确认该项目赢单！")
                        .positiveText("确认赢单")
                        .negativeText("暂未赢单")
                    builder.onPositive { dialog, which ->
                        AppManager.gotoProjectDetail(projectID)
                    }.build().show();
                } else {
                    // Any other status sends the row to OnCreatContractSelectItem subscribers and
                    // closes the list.
                    EventBus.getDefault()
                        .post(mItemModel?.let { Event.OnCreatContractSelectItem(it) })
                    finish()
                }


            }

        })
        // getData must run before autoRefresh, because the refresh listener reads the entry flags
        // it sets; loadData requests the close states the stage dialog needs.
        getData()
        loadData()
        findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
    }

    private fun getData() {
        val bundle = this.intent.extras
        if (bundle != null) {
            isCreatProjectPayment = bundle.getString(Constants.IS_CREAT_PROJECT_PAYMENT)
            isCreatProjectInvoice = bundle.getString(Constants.IS_CREAT_PROJECT_INVOICE)
            if (isCreatProjectPayment == "yes") {
                viewModel.status = "payment_project"
            }
            if (isCreatProjectInvoice == "yes") {
                viewModel.status = "invoice_project"
            }
        }
    }

    fun loadData() {
        //获取项目结项状态列表
        viewModel.getclosestatus()
    }

    /**
     * Builds parallel key and title lists from stageModelList so the index chosen among titles
     * maps to the key at the same index; picking the second title passes the second status_key to
     * selectTimeDialog. The dialog cannot be cancelled by tapping outside and preselects index 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnProductServiceItemBean) {
        val closestatuslist = ArrayList<String>()
        val closestatuuslist1 = ArrayList<String>()
        for (closestatus in stageModelList) {
            closestatuslist.add(closestatus.status_key.toString())
            closestatuuslist1.add(closestatus.status_title.toString())
        }
        MaterialDialog.Builder(this).cancelable(false)
            .title("请选择项目阶段")
            .items(closestatuuslist1)
            .negativeText("取消")
            .itemsCallbackSingleChoice(
                0
            ) { dialog, itemView, which, text ->
                selectTimeDialog(closestatuslist[which])
                false
            }.build().show()
    }

    /**
     * Shows a year-month-day picker; on confirm it stores the stage key, the project id, the
     * "close" action and the converted date on the view model, and only then calls getDoProject,
     * which reads those fields.
     */
    private fun selectTimeDialog(close_status: String) {
        val pvTime = TimePickerBuilder(
            this
        ) { date, _ ->
            val timestamp = DateUtils.dataConverTime(date) //时间选择
            viewModel.close_status = close_status.toString()
            viewModel.project_id = projectID.toString()
            viewModel.act = "close"
            viewModel.businesstime = timestamp.toString()
            viewModel.getDoProject()
        }
            .setType(booleanArrayOf(true, true, true, false, false, false)) //只显示 年月日
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18)                         //滚轮文字大小
            .setTitleSize(18)                               //标题文字大小
            .setTitleText("请选择日期")
            .setOutSideCancelable(false)                    //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)                                 //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))        //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color))        //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color))        //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color))          //标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color))                     //滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * Appends a later page; the cast assumes the view model delivers
     * ContractSelectProjectEntity.ListEntity rows. A null page still ends the load-more spinner
     * and notifies the adapter.
     */
    override fun onNextPageSuccess(data: List<Any?>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (data != null) {
            adapter.dataList?.addAll(data as List<ContractSelectProjectEntity.ListEntity>)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends both spinners because a first page can come from pull-to-refresh as well as from search
     * or filter changes. For a non-empty page, isFirst decides between replacing and appending; an
     * empty page shows the empty state only when isFirst is true, otherwise the current rows stay.
     */
    override fun onFirstPageSuccess(data: List<Any?>?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(true)
        if (data != null && !data.isEmpty()) {
            if (viewModel?.isFirst!!) {
                adapter.setDataList(data as List<ContractSelectProjectEntity.ListEntity>)
            } else {
                adapter.dataList?.addAll(data as List<ContractSelectProjectEntity.ListEntity>)
                adapter.notifyDataSetChanged()
            }
            findViewById<StatusView>(R.id.statusView)?.onSuccess()
        } else {
            if (viewModel?.isFirst!!) {
                findViewById<StatusView>(R.id.statusView)?.onEmpty()
            }
        }
    }

    override fun onLoadFail(msg: String?) {

    }

    override fun onUpPageSuccess(data: List<Any?>?) {

    }

    /**
     * Both spinners are ended as failed, since the failing request may have been either a refresh
     * or a load-more.
     */
    override fun onFail(msg: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshView).finishLoadMore(false)
        ToastUtil.showShortToast(msg)
    }

    /**
     * 页面返回处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave the stored filters, the view model and the list untouched.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            ContractSelectProjectListActivity.CONTRACT_FILTER -> {
                val bundle = data?.extras
                if (bundle != null) {
                    val b = bundle[Constants.FILTER_DATA_KEY]
                    if (null != b) {
                        // The returned map replaces the stored one, so the next filter screen
                        // opens with it; missing keys read as "" and each value is sent as its
                        // string form.
                        searchList = b as HashMap<String, Any>
                        val cid = searchList["clientid"] ?: ""
                        val tid = searchList["trade_id"] ?: ""
                        val s = searchList["stage"] ?: ""
                        val st = searchList["start_time"] ?: ""
                        val et = searchList["end_time"] ?: ""
                        val c = searchList["createuserid"] ?: ""
                        // An empty map clears every filter field on the view model so the reload
                        // is unfiltered.
                        if (searchList.size != 0) {
                            viewModel.clientid = cid.toString()
                            viewModel.stage = s.toString()
                            viewModel.trade_id = tid.toString()
                            // Dates arrive as yyyy-MM-dd text and are sent as second timestamps
                            // through getStringToDate; an empty value clears that bound.
                            if (st != "") {
                                val start_timestamp = st?.toString()?.let { getStringToDate(it) };
                                viewModel.start_time = start_timestamp.toString()
                            } else {
                                viewModel.start_time = ""
                            }
                            if (et != "") {
                                val end_timestamp = et?.toString()?.let { getStringToDate(it) };
                                viewModel.end_time = end_timestamp.toString()
                            } else {
                                viewModel.end_time = ""
                            }

                            viewModel.createuserid = c.toString()
                        } else {
                            viewModel.clientid = ""
                            viewModel.stage = ""
                            viewModel.trade_id = ""
                            viewModel.start_time = ""
                            viewModel.end_time = ""
                            viewModel.createuserid = ""
                        }
                        // Reload from the first page so results reflect the new filters.
                        viewModel.firstPage()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Parses yyyy-MM-dd in the device's default time zone and returns epoch seconds as text. If
     * parsing fails, date keeps its initial value, the current time. Millisecond values have 13
     * digits, so the length check divides them: 1000000000000 ms becomes "1000000000".
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val l: Long = date.time
        var timestampStr = l.toString()
        if (timestampStr.length > 10) {
            timestampStr = (l / 1000).toString()
        }
        return timestampStr
    }

    override fun loadDepartSuccess(data: List<Any?>?) {

    }

    /**
     * Same outcome as tapping a row whose status is not "0": posts the remembered itemModel and
     * finishes.
     */
    override fun loadAuditComplete(msg: String?) {
        EventBus.getDefault().post(itemModel?.let { Event.OnCreatContractSelectItem(it) })
        finish()
    }

    override fun loadAuditshFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg.toString())
    }

    /**
     * 返回商品二级页面
     */
    override fun refreshComplete(data: List<Any?>?) {
        // Rebuilt from scratch on each call so products from an earlier callback do not carry
        // over.
        this@ContractSelectProjectListActivity.productBeanList.clear()
        val len = data?.size ?: 0
        if (len > 0) {
            // The first element is copied before the loop and the rest inside it; with three
            // elements this adds indices 0, 1 and 2 in order, the same as one pass over the list.
            var i = 0
            val searchListData = data?.get(i) as ContractProductListModel?
            val productBean = ProductBean()
            productBean.id = searchListData?.product_id
            productBean.products = searchListData?.product_name
            productBean.price = searchListData?.amount
            productBean.count = searchListData?.count
            productBean.discount = searchListData?.discount
            productBean.unit_price = searchListData?.unit_price
            productBean.unit_price_new = searchListData?.unit_price_new
            productBean.parentid = searchListData?.parentid
            this@ContractSelectProjectListActivity.productBeanList.add(
                productBean
            )
            while (i + 1 < len) {
                i++
                val searchListDataItem = data?.get(i) as ContractProductListModel?
                val productBean = ProductBean()
                productBean.id = searchListDataItem?.product_id
                productBean.products = searchListDataItem?.product_name
                productBean.price = searchListDataItem?.amount
                productBean.count = searchListDataItem?.count
                productBean.discount = searchListDataItem?.discount
                productBean.unit_price = searchListDataItem?.unit_price
                productBean.unit_price_new = searchListDataItem?.unit_price_new
                productBean.parentid = searchListDataItem?.parentid
                this@ContractSelectProjectListActivity.productBeanList.add(
                    productBean
                )
            }
        }
        // The product screen is opened even when the list is empty, with the edit flag "yes" and
        // the current projectID.
        val bundle = Bundle()
        bundle.putSerializable(
            Constants.PRODUCT_LIST,
            this@ContractSelectProjectListActivity.productBeanList
        )
        bundle.putString(
            Constants.CONTRACT_PRODUCT_EDITE, "yes"
        )
        bundle.putString(
            Constants.PROJECT_ID,
            projectID
        )
        ActivityUtils.startActivity(
            bundle,
            ProjectSelectProductActivity::class.java,
            0,
            0
        )
    }

    override fun refreshFail(msg: String?) {

    }

    override fun loadFail(msg: String?) {

    }

    /**
     * Appends without clearing, so the stage dialog lists every close state received so far.
     */
    override fun loadComplete(data: List<Any?>?) {
        if (data != null) {
            for (mModel in data as List<ContractProjectCloseStateModel>) {
                stageModelList?.add(mModel)
            }
        }
    }

    /**
     * Any project update event reloads the list from the first page, keeping the current search
     * text and filters on the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdateProjectSuccess(event: Event.OnUpdateProjectSuccess) {
        viewModel.firstPage()
    }

    companion object {
        /**
         * Request code linking the filter screen's result to its branch in onActivityResult.
         */
        const val CONTRACT_FILTER = 0x1
    }
}
